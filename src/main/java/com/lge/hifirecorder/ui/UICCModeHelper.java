/*
 * Mode hooks for presets 1, 2 and 3, attached to the base helper by pointing mCCModeInflaterView
 * at this instance. Presets 1 and 3 pin the limiter at progress 1 and disable the seek bars. Other
 * presets restore the stored limiter progress and enable the seek bars unless the mic setting
 * index is 2 or 3. Only the one-time refresh for each status changes the UI; every repeat hook is
 * empty.
 */
package com.lge.hifirecorder.ui;

import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRUtils;

public class UICCModeHelper extends UICCBaseModeHelper implements ICCModeInflaterView {
	
	public  UICCModeHelper() {
	    mCCModeInflaterView = this;
	}
	
	/**
	 * Mirrors seek bar progress to the limiter and recomputes the wave height; the limiter step is
	 * skipped when the helper is null.
	 */
	@Override
	public void onControlSeekBarProgress(int progress) {
		
        if (mLimiterUIHelper != null)
            mLimiterUIHelper.setProgress(progress);

        mWaveFrameLayout.setWaveHeight();
		
	}
	
	@Override
	public void stopMicIndicator() {
		mMicIndicatorUIHelper.stopMicIndicator();
	}
	
	@Override
	public void stopVGUIHelper() {
		mVolumeGauge.updateLoopBackVolumeGuage(true);
	}
	
    /**
     * Example: preset 2 reads the stored progress, falling back to
     * VRConstants.sLMT_DEFAULT_PROGRESS, while preset 1 or 3 always sets 1. The wave height is
     * updated only when the wave layout exists.
     */
    @Override
    public void ccModeIntilizationView() {

         if ((mActivityTransporter.getPresetMode() == 1) ||
            (mActivityTransporter.getPresetMode() == 3)) {

             mLimiterUIHelper.setProgress(1);
         } else {
            mLimiterUIHelper.setProgress(VRUtils.getCurrentProgress( mContext,
                    VRConstants.sLMT_DEFAULT_PROGRESS,
                    3));
         }

        if (mWaveFrameLayout != null) {
            mWaveFrameLayout.setWaveHeight();
        }
    }

	@Override
	public void refreshCCView() {
		// Status 2, 3 and 4 all recompute the seek bar state; status 5 and unknown values leave it
		// unchanged.
		switch (mServiceResourceStatus) {
            case 5:
                savingCustomRefresh();
                break;
            case 3:
                recordCustomRefresh();
                break;
            case 4:
                pauseCustomRefresh();
                break;
            case 2:
                idleCustomRefresh();
                break;
            default:
                break;

        }
	}
	
	@Override
	public void refreshRepeatUpdate() {
		switch (mServiceResourceStatus) {
            case 5:
                savingCustomRefreshRepeat();
                break;
            case 3:
                recordCustomRefreshRepeat();
                break;
            case 4:
                pauseCustomRefreshRepeat();
                break;
            case 2:
                idleCustomRefreshRepeat();
                break;
            default:
                break;
        }
	}
	
	private void savingCustomRefreshRepeat() {
	}
	
	private void recordCustomRefresh() {
		updateSeekbarVisiblityStatus();
	}
	
	private void pauseCustomRefresh() {
		updateSeekbarVisiblityStatus();
	}

	private void savingCustomRefresh() {
	}
	
	private void idleCustomRefresh() {
		updateSeekbarVisiblityStatus();
	}
	

	private void idleCustomRefreshRepeat() {
	}
	private void recordCustomRefreshRepeat() {
	}
	private void pauseCustomRefreshRepeat() {
	}
	
	/**
	 * Example: preset 2 with mic index 3 disables the seek bars, preset 2 with mic index 0 enables
	 * them, and preset 1 disables them whatever the mic index.
	 */
	private void updateSeekbarVisiblityStatus () {
		if ((mActivityTransporter.getPresetMode() == 1) ||
                (mActivityTransporter.getPresetMode() == 3)) {

            mControlSeekBarUiHelper.disableSeekbars();
        } else if ((2 ==
            VRUtils.getMicSettingIndex(mContext, "micvalue_preference") ||
            3 ==
            VRUtils.getMicSettingIndex(mContext, "micvalue_preference"))) {

            mControlSeekBarUiHelper.disableSeekbars();
        } else {
            mControlSeekBarUiHelper.enableSeekbars();
        }
	}
	
	@Override
	public ICCModeInflaterView getICCModeInflater() {
		return mCCModeInflaterView;
	}
	
	@Override
	public void setICCModeInflaterView(ICCModeInflaterView inflater) {
		mCCModeInflaterView = inflater;
	}
	
	/**
	 * Drops the references to the child helpers and metadata views. After this, methods without
	 * null checks, such as stopMicIndicator, fail until intilizationView runs again. The gauge
	 * label views are private to the base class and are kept.
	 */
	public void cleanChildUiHelper() {
        mMicIndicatorUIHelper = null;
        mLimiterUIHelper = null;
        mControlSeekBarUiHelper = null;
        mVolumeGauge = null;
        mChannelType = null;
        mFileFormat = null;
        mBitRate = null;
        mSampleRate = null;
	}

	@Override
	public void onControlSeekBarEvent() {
		
	}
}
