/*
 * Fallback mode hooks used for presets outside 1 to 3. The limiter always starts from the stored
 * progress, and only the idle refresh acts, enabling the seek bars unless the mic setting index is
 * 2 or 3. The stop and cleanup hooks are empty, so calls through mCCModeInflaterView leave the
 * indicator, gauge and child helpers unchanged.
 */
package com.lge.hifirecorder.ui;

import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRUtils;

public class UIDummyModeHelper extends UICCBaseModeHelper implements ICCModeInflaterView {
	
	public UIDummyModeHelper() {
		mCCModeInflaterView = this;
	}
	
	@Override
	public void onControlSeekBarProgress(int progress) {
        if (mLimiterUIHelper != null)
            mLimiterUIHelper.setProgress(progress);

        mWaveFrameLayout.setWaveHeight();
	}
	
	
    /**
     * Unlike UICCModeHelper, there is no preset pinning and no wave height update here.
     */
    @Override
    public void ccModeIntilizationView() {
        mLimiterUIHelper.setProgress(VRUtils.getCurrentProgress( mContext,
                VRConstants.sLMT_DEFAULT_PROGRESS,
                3));
    }

	@Override
	public void refreshCCView() {
		// Only status 2 changes anything; the handlers for status 3, 4 and 5 are empty.
		switch (mServiceResourceStatus) {
            case 5:
                savingConcertRefresh();
                break;
            case 3:
                recordConcertRefresh();
                break;
            case 4:
                pauseConcertRefresh();
                break;
            case 2:
                idleConcertRefresh();
                break;
            default:
                break;
        }
	}
	
	@Override
	public void refreshRepeatUpdate() {
		switch (mServiceResourceStatus) {
            case 5:
                savingConcertRefreshRepeat();
                break;
            case 3:
                recordConcertRefreshRepeat();
                break;
            case 4:
                pauseConcertRefreshRepeat();
                break;
            case 2:
                idleConcertRefreshRepeat();
                break;
            default:
                break;
        }
	}
	
	private void savingConcertRefreshRepeat() {
	}
	private void recordConcertRefresh() {
	}
	
	
	private void recordConcertRefreshRepeat() {
	}
	
	private void pauseConcertRefresh() {
	}
	/**
	 * Example: mic index 2 or 3 disables the seek bars; index 0 or 1 enables them.
	 */
	private void idleConcertRefresh() {
		if (2 ==
        VRUtils.getMicSettingIndex(mContext, "micvalue_preference") ||
        3 ==
        VRUtils.getMicSettingIndex(mContext, "micvalue_preference")) {

			mControlSeekBarUiHelper.disableSeekbars();
		} else {
			mControlSeekBarUiHelper.enableSeekbars();
		}
	}
	
	private void savingConcertRefresh() {
	}
	
	private void idleConcertRefreshRepeat() {
	}
	

	
	private void pauseConcertRefreshRepeat() {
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
	 * This method is empty, so the child helper references stay set after cleanup.
	 */
	@Override
	public void cleanChildUiHelper() {
		 
	}

	@Override
	public void onControlSeekBarEvent() {
		
	}

	@Override
	public void stopMicIndicator() {
		
	}

	@Override
	public void stopVGUIHelper() {
		

	}
	
	
}
