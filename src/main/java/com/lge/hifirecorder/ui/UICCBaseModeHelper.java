/*
 * Base UI helper for the recorder screen. It wires the record, bookmark and stop buttons, builds
 * the mic indicator, limiter, volume gauge and seek bar helpers, and refreshes them according to
 * the service status in mServiceResourceStatus. Each public entry point runs the shared base step
 * first and then calls the matching hook on mCCModeInflaterView, which subclasses set to
 * themselves, so mode-specific work follows the base work. intilizationView must run before the
 * refresh, recording and click paths, because they use the helpers and text views it creates
 * without null checks. updateMetaDataInfo writes VRConfig.sAudioChannelGeneral, and
 * changeTextGauge reads it to choose the mono label or the left and right labels.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.ui.abslayer.IBaseModeInflaterView;
import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public abstract class UICCBaseModeHelper extends UIBaseHelper implements View.OnClickListener,
	IBaseModeInflaterView {
	
    protected MicIndicatorUIHelper mMicIndicatorUIHelper = null;
    protected LimiterUIHelper mLimiterUIHelper = null;
    protected VGUIHelper mVolumeGauge = null;
    protected ControlSeekBarUIHelper mControlSeekBarUiHelper = null;
    protected TextView mChannelType, mFileFormat, mBitRate, mSampleRate;
    /**
     * Gauge labels looked up during initialization; changeTextGauge returns early while any of
     * them is null.
     */
    private TextView mLeftVGText = null, mRightVGText = null, mMonoVGText = null;
    /**
     * Receiver of the mode hooks; each concrete subclass constructor points it at itself, and
     * setICCModeInflaterView can replace it.
     */
    protected ICCModeInflaterView mCCModeInflaterView;
    
    private static final String TAG = UIBaseHelper.class.getSimpleName();
    
    public UICCBaseModeHelper() {
    	super();
        // Registers this object as the mode inflater; inflateView assigns it again after loading
        // the layout.
        mModeInflater = this;
    }
	
	public void inflateView (Activity activity) {
		// Chooses the layout by the sign board flag: the drawer layout when it is off, the
		// recorder layout when it is on. The layout is set on mContext; the activity argument is
		// not read.
		if (!VRConfig.sIsSignBoardEnabled){
			mContext.setContentView(R.layout.navigate_drawer);
		} else {
			mContext.setContentView(R.layout.recorder);
		}
		mModeInflater = this;
	}

	public void loopBackDisable(){
		if(mMicIndicatorUIHelper != null) {
		    mMicIndicatorUIHelper.stopMicIndicator();
		}
	}
	
	public void loopBackEnable(){
		// Signals the record service through IVRRecordServiceUtils.ready() before restarting the
		// mic indicator; the indicator step is skipped if initialization has not yet created it.
		IVRRecordServiceUtils.ready();
		if(mMicIndicatorUIHelper != null) {
		    mMicIndicatorUIHelper.startMicIndicator();
		}
	}

    public void activityPauseState() {
        // Passing true marks the gauge as paused; updateVolumeGuage describes when this flag is
        // overridden.
        updateVolumeGuage(true);

    }

    public void activityResumeState() {
        // The gauge refresh runs before the metadata update, and the metadata update also redraws
        // the timer and the channel labels.
        updateVolumeGuage(false);
        updateMetaDataInfo();
    }

    public void activityDestroyed() {
        stopWaveAnimation();
        // The wave animation is stopped before the view list is cleared; the list is left alone
        // when no wave layout exists.
        if (null != mWaveFrameLayout) {
            mWaveFrameLayout.clearViewList();
        }
    }
    public void switchHelperMode () {
    	// Reruns only the mode hooks and reuses the child helpers that
    	// baseCCModeUiHelperInitilization built earlier, instead of creating new ones.
    	mCCModeInflaterView.ccModeIntilizationView();
		mCCModeInflaterView.refreshCCView();
    }

    public void onClick(View view) {
        // Only the three button layouts registered in baseCCModeUiHelperInitilization are handled;
        // any other view id is ignored.
        int id = view.getId();
        switch (id) {
            case R.id.recordButtonLayout:
                recordStart();
                break;
            case R.id.bookmarkButtonLayout:
                addBookmark();
                break;
            case R.id.stopButtonLayout:
                stopRecording();
                break;

            default:
                break;
        }
    }
    
    public void intilizationView() {
    	// The base setup must come first, because the mode hook sets limiter progress and needs
    	// mLimiterUIHelper, which only the base step creates.
    	baseCCModeUiHelperInitilization();
    	mCCModeInflaterView.ccModeIntilizationView();
    }
    /**
     * Creates every child helper and looks up the text views in the current layout, so inflateView
     * must have set the content view first. The seek bar helper reports its events to
     * mCCModeInflaterView, so that field must already be set, as the subclass constructors do.
     */
    void baseCCModeUiHelperInitilization() {

        mBookmarkButtonLayout.setOnClickListener(this);
        mRecordButtonLayout.setOnClickListener(this);
        mStopButtonLayout.setOnClickListener(this);
        mMicIndicatorUIHelper = new MicIndicatorUIHelper(mContext);
        mMicIndicatorUIHelper.initView();
        mLimiterUIHelper = new LimiterUIHelper(mContext);
        mChannelType = (TextView) mContext.findViewById(R.id.channel_type);
        mFileFormat = (TextView) mContext.findViewById(R.id.file_type);
        mBitRate = (TextView) mContext.findViewById(R.id.bit_rate);
        mSampleRate = (TextView) mContext.findViewById(R.id.sample_rate);

        mVolumeGauge = new VGUIHelper(mContext);
        mVolumeGauge.init();
        mControlSeekBarUiHelper = new ControlSeekBarUIHelper(mContext);
        mControlSeekBarUiHelper.init();
        mControlSeekBarUiHelper.setEventListener(mCCModeInflaterView);
        mLeftVGText = (TextView) mContext.findViewById(R.id.indicate_left);
        mRightVGText = (TextView) mContext.findViewById(R.id.indicate_right);
        mMonoVGText = (TextView) mContext.findViewById(R.id.indicate_mono);

    }

    public void refreshView () {
    	// The base status refresh runs first, then the mode hook, then the orientation pass.
    	baseCCModeUiHelperRefreshView();
    	mCCModeInflaterView.refreshCCView();
    	this.orientationCCRefreshView();
    }

    /*
     * CC mode: Orientation event changes
     */
    private void orientationCCRefreshView() {
        // Runs only while mOrientation is set; the metadata is redrawn before the seek bar helper
        // adjusts to the new configuration.
        if (mOrientation) {
            updateMetaDataInfo();
            baseCCModeOrientationRefreshView();
        }
    }

    private void baseCCModeOrientationRefreshView() {
        // The null check covers calls made before initialization and after cleanChildUiHelper.
        if (mControlSeekBarUiHelper != null)
            mControlSeekBarUiHelper.handleConfigurationChange();
    }
    
    public void refreshRepeatUpdateView () {
    	baseCCModeUiHelperRefreshUpdate();
    	mCCModeInflaterView.refreshRepeatUpdate();
    }

    public void pauseRecording() {
    	// There is no null check here, so a call before intilizationView has created the indicator
    	// throws NullPointerException.
    	mMicIndicatorUIHelper.stopMicIndicator();

    }

    public void startRecording() {
    	mMicIndicatorUIHelper.startMicIndicator();

    }
    
    /**
     * The repeat path updates only the timer, for status 3 and 4. Status 5 does nothing, and
     * status 2 has no case, so an idle timer stays as it was last drawn.
     */
    private void baseCCModeUiHelperRefreshUpdate() {
        /*
         * Periodic update of the UI according to the service state
         */
        switch (mServiceResourceStatus) {
            case 5:
                savingCCRefreshRepeat();
                break;
            case 3:
                /*
                 * Update Recorder Timer with the current recording time
                 */
                recordCCRefreshRepeat();
                break;
            case 4:
                /*
                 * Update Recorder Timer with the current recording time
                 */
                pauseCCRefreshRepeat();
                break;
            default:
                break;

        }
    }

    private void savingCCRefreshRepeat() {

    }

    private void recordCCRefreshRepeat() {
        // Update Recording Time
        refreshRecorderTimerUI(mRecordingTime);
    }

    private void pauseCCRefreshRepeat() {
        // Update Recording Time
        refreshRecorderTimerUI(mRecordingTime);
    }
    
    /**
     * Status 2 resets the timer to zero before the idle refresh. The gauge refresh after the
     * switch runs for every status, including values that have no case.
     */
    private void baseCCModeUiHelperRefreshView () {
        switch (mServiceResourceStatus) {
            case 5:
                savingCCRefresh();
                break;
            case 3:
                recordCCRefresh();
                break;
            case 4:
                pauseCCRefresh();
                break;
            case 2:
                refreshRecorderTimerUI(0L);
                idleCCRefresh();
                break;
            default:
                break;

        }
        updateVolumeGuage(false);
    }
    
    private void savingCCRefresh() {
        /*
         * Saving state: stop the Volume Gauge updates.
         */
        mVolumeGauge.stop();
    }
    private void recordCCRefresh() {
        refreshRecorderTimerUI(mRecordingTime);
    }

    private void pauseCCRefresh() {
    	mMicIndicatorUIHelper.stopMicIndicator();
        refreshRecorderTimerUI(mRecordingTime);
    }

    /**
     * Example: in idle loopback with mic setting index 1 and no ASMR preset, the indicator is
     * stopped; with index 0 it starts. Outside idle loopback it always stops.
     */
    private void idleCCRefresh() {
        if (mControlSeekBarUiHelper != null) {
            mControlSeekBarUiHelper.setPresetParameter();
        }

        if (IVRRecordServiceUtils.isIdleLoopback()) {
            if (VRUtils.getMicSettingIndex(mContext, "micvalue_preference") == 0 
                || VRCheckUtils.isPresetASMRMode()) {

                mMicIndicatorUIHelper.startMicIndicator();
            } else {
                mMicIndicatorUIHelper.stopMicIndicator();
            }
        } else {
            mMicIndicatorUIHelper.stopMicIndicator();
        }
        updateMetaDataInfo();
    }

    /**
     * A channel value of 1 shows only the mono label. Any other value, including the stereo entry
     * set by updateMetaDataInfo, shows the left and right labels and hides the mono one.
     */
    void changeTextGauge() {
        if (null == mLeftVGText || null == mRightVGText || null == mMonoVGText) {
            return;
        }
        if (VRConfig.sAudioChannelGeneral == 1) {
            mLeftVGText.setVisibility(View.INVISIBLE);
            mRightVGText.setVisibility(View.INVISIBLE);
            mMonoVGText.setVisibility(View.VISIBLE);
        } else {
            mLeftVGText.setContentDescription(mContext.getResources().
                    getStringArray(R.array.channel_names)[1]);
            mLeftVGText.setVisibility(View.VISIBLE);
            mRightVGText.setVisibility(View.VISIBLE);
            mMonoVGText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In portrait mode or with mic setting index 1, the channel is forced to the first channel
     * entry. In landscape the second entry is applied only while no recording is active, so an
     * ongoing recording keeps its previous channel text and value. The other three views show
     * stored setting names, and each content description joins its label and value with a comma.
     * The method ends by pulling values from the transporter, redrawing the timer and syncing the
     * gauge labels.
     */
    private void updateMetaDataInfo() {
        // Update the Metadata information.
        VRSettingsUtils.setFileProperties(mContext);

        if (VRUtils.isPortraitMode(mContext) ||
            VRUtils.getMicSettingIndex(mContext, "micvalue_preference") == 1) {
            //portrait mode - Mono
            mChannelType.setText(mContext.getResources().
                    getStringArray(R.array.earphone_channel_names)[0]);
            VRConfig.sAudioChannelGeneral = Integer.parseInt(mContext.getResources().
                    getStringArray(R.array.channel_values)[0]);
        } else {
            // Landscape - Stereo
            VRLog.i(TAG, "updateMetaDataInfo --STEREO");
            if (!IVRRecordServiceUtils.isRecordActive()) {
                mChannelType.setText(mContext.getResources().
                        getStringArray(R.array.channel_names)[1]);
                VRConfig.sAudioChannelGeneral = Integer.parseInt(mContext.getResources().
                        getStringArray(R.array.channel_values)[1]);
            }
        }
        mChannelType.setContentDescription(mContext.getResources().
                getString(R.string.sp_channel_type) + ","
                + mChannelType.getText());
        mFileFormat.setText(VRSettingsUtils.getSettingsName
                (mContext, "fileformat_preference", -1));
        mFileFormat.setContentDescription(mContext.getResources()
                .getString(R.string.sp_file_type) + ","
                + mFileFormat.getText());
        mBitRate.setText(VRSettingsUtils.getSettingsName(mContext, "bitrate_preference", -1));
        mBitRate.setContentDescription(mContext.getResources().
                getString(R.string.sp_bit_rate_type) + ","
                + mBitRate.getText());
        mSampleRate.setText(VRSettingsUtils.getSettingsName(mContext,
                "samplerate_preference", -1));
        mSampleRate.setContentDescription(mContext.getResources().
                getString(R.string.sampling_rate) + ","
                + mSampleRate.getText());
        VRSettingsUtils.setBitRate(mContext);
        getFromTransporter();
        refreshRecorderTimerUI(mRecordingTime);
        changeTextGauge();
    }
    
    /**
     * Does nothing while the gauge is not created. In idle loopback outside attach mode, the
     * caller's flag is kept only for mic index 0, an active recording or the ASMR preset;
     * otherwise the loopback gauge is always given true. Example: resuming with mic index 2, while
     * idle and not recording, passes true instead of false. Outside idle loopback, refresh
     * receives the flag unchanged.
     */
    public void updateVolumeGuage(boolean isPausePlayback) {
        if (null != mVolumeGauge) {
            if (IVRRecordServiceUtils.isIdleLoopback() &&
                !VRCheckUtils.isAttachMode(mRecordingEnterMode)) {
                    if ((VRUtils.getMicSettingIndex(mContext, "micvalue_preference")
                         == 0) ||
                         IVRRecordServiceUtils.isRecording()|| VRCheckUtils.isPresetASMRMode()) {

                        mVolumeGauge.updateLoopBackVolumeGuage(isPausePlayback);
                        return;
                    }
                mVolumeGauge.updateLoopBackVolumeGuage(true);
            } else {
                mVolumeGauge.refresh(isPausePlayback);
            }
        }
    }
}
