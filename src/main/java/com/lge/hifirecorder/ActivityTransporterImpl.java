/*
 * Gives other recorder components one IActivityTransporter through which they read and change
 * recording state without holding the activity's helpers themselves. Most getters and setters map
 * straight onto static fields of RecorderInfo and ServiceInfo or onto static IVRRecordServiceUtils
 * calls, so their values are shared by every instance. The rest forward to the storage,
 * preferences, bookmark, dialog, service-listener and options-menu handlers handed in through
 * initTransporter. The drawer-open and inflated-view flags are kept only in this object.
 * initTransporter has to run before any forwarding method, because the handler fields are null
 * until then and those methods dereference them directly.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.os.Handler;

import com.lge.hifirecorder.ui.UIHelperManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRUtils;

public class ActivityTransporterImpl implements IActivityTransporter {

    /**
     * Kept from construction and used for the window-mode check and for reading the mic preference
     * when studio mode is cancelled.
     */
    Activity mActivity;
    /**
     * The collaborators from here down stay null until initTransporter assigns them, and each
     * forwarding method uses one of them directly.
     */
    VRecorderStorageHandler mVRecorderStorageHandler;
    VRecorderOptionsMenuHandler mVRecorderOptionsMenuHandler;
    VRecorderPreferences mVRecorderPreferences;
    VRRecorderDialogs mVRRecorderDialogs;
    VRecorderBookmarkDBHandler mVRecorderBookmarkDBHandler;
    Handler mCmdHandler;
    ServiceListener mServiceListener;
    /**
     * studioModeCancelToNormal null-checks this field, and when it is null that method does
     * nothing at all.
     */
    private UIHelperManager mUIHelperManager;
    /**
     * Both flags change only through the setters below and are returned as stored.
     */
    private boolean mInflatedView = false;
    private boolean isDrawerOpen;

    public ActivityTransporterImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isDrawerOpen() {
        return isDrawerOpen;
    }

    @Override
    public boolean isFreeFormActivity() {
        // Computed from the stored activity on every call rather than cached.
        return VRUtils.isFreeformOrMultiWindowMode(mActivity);
    }

    @Override
    public void setInflatedView(boolean inflated) {
        mInflatedView = inflated;
    }

    @Override
    public boolean isInflatedView() {
        return mInflatedView;
    }

    @Override
    public void setActionBarEnabled(boolean isActionBarEnabled) {
        mVRecorderOptionsMenuHandler.setmIsActionbarEnabled(isActionBarEnabled);
    }

    @Override
    public boolean getActionBarEnabled() {
        return false;
    }

    @Override
    public void setDrawerOpen(boolean isDrawerOpen) {
        this.isDrawerOpen = isDrawerOpen;
    }

    @Override
    public int getServiceResourceStatus() {
        return mVRecorderStorageHandler.getResourceStatus();
    }

    @Override
    public int getRecordingEnterMode() {
        return mVRecorderPreferences.getEnterMode();
    }

    @Override
    public int getPresetMode() {
        // Reads the static field, so a value written by setPresetModes or studioModeCancelToNormal
        // shows up here at once, in every instance.
        return RecorderInfo.sPresetMode;
    }

    @Override
    public int getRecordingMode() {
        return RecorderInfo.sRecordingMode;
    }

    @Override
    public long getServiceRemainingTime() {
        return IVRRecordServiceUtils.getRemainingTime();
    }

    @Override
    public long getServiceRecordingTime() {
        return IVRRecordServiceUtils.getRecordingTime();
    }

    @Override
    public long addBookmark() {
        return mVRecorderBookmarkDBHandler.canAddBookMark();
    }

    @Override
    public boolean ignoreRecord() {
        return mVRecorderPreferences.isIgnoreRecord();
    }

    @Override
    public int getStorageIndex() {
        return RecorderInfo.sStorageIndex;
    }

    @Override
    public Handler getRecorderCommandHandler() {
        return mCmdHandler;
    }

    @Override
    public void callAlertDialog(int which) {
        mVRRecorderDialogs.callAlertDialog(which);
    }

    @Override
    public boolean checkDiskSpace(int requiredvalue) {
        return mVRecorderStorageHandler.hasAvailableDiskSpace(requiredvalue);
    }

    @Override
    public void setIsEverRecordingStart(boolean everStart) {
        RecorderInfo.sIsEverRecordingStart = everStart;
    }

    @Override
    public void setWaveHandler(Handler handler) {
        mServiceListener.setWaveControlHandler(handler);
    }

    @Override
    public void setStudioModeHandler(Handler handler) {
        mServiceListener.setStudioModeHandler(handler);
    }

    @Override
    public boolean isActivityClearAll() {
        return IVRRecordServiceUtils.isClearAll();
    }

    @Override
    public int getRecordServiceStatus() {
        return RecorderInfo.sServiceStatus;
    }

    @Override
    public void setRecordingRestart(boolean flag) {
        RecorderInfo.sFlagRestart = flag;
    }

    @Override
    public void setPresetModes(int value) {
        // The static is written before the dialogs handler refreshes its preset state, so that
        // refresh runs with the new value already in place; setRecordingMode, by contrast, only
        // writes its static and notifies nothing.
        RecorderInfo.sPresetMode = value;
        mVRRecorderDialogs.setCurrentPresetmode();
    }

    @Override
    public void setRecordingMode(int value) {
        RecorderInfo.sRecordingMode = value;
    }

    @Override
    public void setLoopback(int val) {
        VRServiceRecordHandler.setLoopback(val);
    }

    @Override
    public String getStudioMRFullPathName() {
        return ServiceInfo.sFullPathName;
    }

    @Override
    public String getStudioMRAudioFilePath() {
        return ServiceInfo.sMRAudioFilePath;
    }

    @Override
    public void setStudioMRAudioFilePath(String filePath) {
        ServiceInfo.sMRAudioFilePath = filePath;
    }

    @Override
    public int getEarPhonePluggedStatus() {
        return RecorderInfo.sIsEarphonePlugged;
    }


    /**
     * Stores the activity's collaborators and must run once they exist, before any forwarding
     * method. Calling it again replaces all eight references, and null arguments are stored as
     * given.
     */
    public void initTransporter(VRecorderStorageHandler mVRecorderStorageHandler,
                                VRecorderPreferences mVRecorderPreferences,
                                Handler cmdHandler,
                                VRecorderBookmarkDBHandler mVRecorderBookmarkDBHandler,
                                VRRecorderDialogs vrRecorderDialogs,
                                ServiceListener mServiceListener,
                                VRecorderOptionsMenuHandler mVRecorderOptionsMenuHandler,
                                UIHelperManager mUIHelperManager) {
        this.mVRecorderStorageHandler = mVRecorderStorageHandler;
        this.mVRecorderPreferences = mVRecorderPreferences;
        this.mVRRecorderDialogs = vrRecorderDialogs;
        this.mVRecorderBookmarkDBHandler = mVRecorderBookmarkDBHandler;
        this.mCmdHandler = cmdHandler;
        this.mServiceListener = mServiceListener;
        this.mVRecorderOptionsMenuHandler = mVRecorderOptionsMenuHandler;
        this.mUIHelperManager = mUIHelperManager;
    }

    @Override
    public void initMicpathSetting() {
        // The mic, preset, gain, seek, reverb and looping methods from here on forward unchanged
        // to the dialogs handler and keep no state here.
        mVRRecorderDialogs.initMicpathSetting();
    }

    @Override
    public void setPhoneMic() {
        mVRRecorderDialogs.setPhoneMic();
    }

    @Override
    public void setUSBMic() {
        mVRRecorderDialogs.setUSBMic();
    }

    @Override
    public void setMicConfiguration() {
        mVRRecorderDialogs.setMicConfiguration();
    }

    @Override
    public void setLastMicConfiguration() {
        mVRRecorderDialogs.setLastMicConfiguration();
    }

    @Override
    public void setCurrentPresetmode() {
        mVRRecorderDialogs.setCurrentPresetmode();
    }

    @Override
    public void setAutogain() {
        mVRRecorderDialogs.setAutogain();
    }

    @Override
    public void setDefaultAutogain() {
        mVRRecorderDialogs.setDefaultAutogain();
    }

    @Override
    public void sendCurrentSeek() {
        mVRRecorderDialogs.sendCurrentSeek();
    }

    @Override
    public void enableReverbEffect(boolean val) {
        mVRRecorderDialogs.enableReverbEffect(val);
    }

    @Override
    public void showStudioLoopingDialog(boolean flag) {
        mVRRecorderDialogs.showStudioLoopingDialog(flag);
    }

    @Override
    public void studioModeCancelToNormal(int returnToModeTemp) {
        // When the UI helper manager is missing, neither mode is reset.
        if (mUIHelperManager != null) {
            // Example: a returnToModeTemp of 8 also sets the preset mode to 0, while any other
            // value leaves the preset alone. The recording mode below is set to 0 in every call
            // that gets past the null check.
            if (returnToModeTemp == 8) {
                RecorderInfo.sPresetMode = 0;
            }
            RecorderInfo.sRecordingMode = 0;
            mUIHelperManager.inflateUiHelperMode(false);
            // The restart check needs both the preferences and the activity. Without either, the
            // modes are still reset but the record service is left as it is.
            if (mVRecorderPreferences != null && mActivity != null) {
                // restart the recorder for a non-normal preset on the internal mic
                if (!VRCheckUtils.isPresetNormalMode()
                        && !VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())
                        && (VRUtils.getMicSettingIndex(mActivity, "micvalue_preference")
                        == 0)
                        && ServiceInfo.sEnterMode != 0
                        && !mVRecorderPreferences.isPauseState()) {
                    // All five conditions must hold: a mic setting index of 0 under
                    // "micvalue_preference", a nonzero ServiceInfo enter mode, and no paused state
                    // among them. release runs before ready, so the service is torn down and then
                    // prepared again.
                    IVRRecordServiceUtils.release();
                    IVRRecordServiceUtils.ready();
                }
            }
        }
    }

}
