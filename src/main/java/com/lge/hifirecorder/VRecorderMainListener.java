/*
 * Turns system and in-app broadcasts into actions on the recorder screen. It registers receivers
 * for storage removal, shutdown and reboot, recording stop completion, headset plug and
 * audio-becoming-noisy, and in-app self-stop actions, plus an audio device callback for USB
 * devices. Each event updates shared static state in RecorderInfo, calls the dialog, preference,
 * file-op, service or UI helper objects, or posts command messages to the command handler.
 * initVRMainListener must run before any register method, and each register method has a matching
 * unregister that clears its field so it can register again.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.storage.StorageManager;

import com.lge.content.LocalBroadcastManager;
import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.hifirecorder.ui.UIHelperManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.hifirecorder.utils.VRStorageManager;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.File;

public class VRecorderMainListener {

    private static final String TAG = "VRecorderMainListener";
    private BroadcastReceiver mSDCardEventReceiver = null;
    private BroadcastReceiver mPowerOffReceiver = null;
    private BroadcastReceiver mEarphonePlugReciever = null;
    private BroadcastReceiver mStopCompleteReceiver = null;
    private BroadcastReceiver mSelfStopReceiver = null;
    private Handler mCmdHandler;
    private Handler mStudioEditorHandler;
    /**
     * The hosting activity: it shows toasts, supplies strings, starts the studio editor and is
     * finished by the attach and self-stop paths.
     */
    private Activity mContext = null;
    /**
     * Application context used for every system receiver; register and unregister must go through
     * this same context.
     */
    private Context appContext = null;
    private VRRecorderDialogs mVRRecorderDialogs = null;
    private VRecorderFileOp mVRecorderFileOp = null;
    private VRecorderServicesHelper mVRecorderServicesHelper = null;
    private VRecorderPreferences mVRecorderPreferences = null;
    private UIHelperManager mUiHelperManager = null;
    private AudioManager mAudioManager = null;
    /**
     * Package-private so it can be compared with null; it is non-null only between
     * registerUSBStateListner and unregisterUSBStateListner.
     */
    USBMicStateCallback mUSBMicStateCallback = null;

    /**
     * Stores only the activity; appContext stays null until initVRMainListener runs, so calling a
     * register method first throws.
     */
    public VRecorderMainListener (Activity context) {
        mContext = context;
    }

    /**
     * Wires in the collaborators that the receivers below use; call it once, before any register
     * method.
     */
    public void initVRMainListener(Handler handler, VRecorderFileOp fileOp,
            VRRecorderDialogs dialogs, VRecorderServicesHelper serviceHelper,
            VRecorderPreferences vrPref, UIHelperManager uiHelper) {
        appContext = mContext.getApplicationContext();
        mCmdHandler = handler;
        mVRRecorderDialogs = dialogs;
        mVRecorderFileOp = fileOp;
        mVRecorderServicesHelper = serviceHelper;
        mVRecorderPreferences = vrPref;
        mUiHelperManager = uiHelper;
    }

    void registerExternalStorageListener() {
        // The null check lets repeated calls add the receiver only once until
        // unregExternalStorageListener clears the field.
        if (mSDCardEventReceiver == null) {
            //register a receiver to listen external storage(SDcard) unmount
            mSDCardEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    VRLog.w(TAG, "registerExternalStorageListener: " + action);

                    // Only eject, bad removal and removed lead to any action here, because media
                    // checking is excluded by the inner test.
                    if (action.equals(Intent.ACTION_MEDIA_EJECT) ||
                            action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                            action.equals(Intent.ACTION_MEDIA_REMOVED) ||
                            action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                        if (!action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                                StorageManager sm = VRStorageManager.getStorageManager(mContext);
                                // When USB mass storage is connected during an eject, the user is
                                // told and two commands are queued, and the studio-editor exit
                                // below is skipped.
                                if (null != sm && sm.isUsbMassStorageConnected()) {
                                    String audioRecorder = mContext.getString(R.string.audiorecorder_normal);
                                    String msg = String.format(mContext.getString(R.string.sp_mass_storage_connected_NORMAL), audioRecorder);
                                    VRAccessUtils.toastMsg(mContext, msg);
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2009, 4);
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7008, 0);
                                    return;
                                }
                            }
                            // The local broadcast goes out only while this instance's self-stop
                            // receiver is registered, and that receiver then handles it.
                            if(RecorderInfo.sStorageIndex == 1 && RecorderInfo.sRecordingMode == 2 && mSelfStopReceiver != null) {
                                VRLog.d(TAG,"Exit Studio editor due to saving dest i.e SD card ejected");
                                final Intent intent1 = new Intent("com.lge.hifirecorder.SavePathStorageEjected");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media broadcasts carry a file-scheme data URI, so without this data scheme the
            // filter would match none of them.
            intentFilter.addDataScheme("file");
            appContext.registerReceiver(mSDCardEventReceiver, intentFilter);
        }
    }

    void registerPowerOffListener() {
        if (mPowerOffReceiver == null) {
            mPowerOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.i(TAG, "registerPowerOffListener: " + action);
                    if (Intent.ACTION_SHUTDOWN.equals(action) || Intent.ACTION_REBOOT.equals(action)) {
                        // Dropping the storage receiver first means no later media broadcast is
                        // handled while the shutdown commands are queued.
                        unregExternalStorageListener();
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2009, 3);
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7008, 0);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(Intent.ACTION_REBOOT);
            appContext.registerReceiver(mPowerOffReceiver, intentFilter);
        }
    }

    void registerStopCompleteListener() {
        if (mStopCompleteReceiver == null) {
            mStopCompleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VRLog.d(TAG, "-- receiveBroadcast RECORDING_STOP_COMPLETE");
                    String action = intent.getAction();
                    // Registered as not exported, so only broadcasts from this app reach it; the
                    // action check is case-insensitive.
                    if (action.equalsIgnoreCase("com.lge.hifirecorder.STOPCOMPLETE")) {
                        RecorderInfo.sFullPathName = intent.getStringExtra("fullpathname");
                        // Defaults: service status 2, enter mode 1 and stop reason -1 apply when
                        // the service omits an extra.
                        RecorderInfo.sServiceStatus = intent.getIntExtra("serviceStatus", 2);
                        int enterMode = intent.getIntExtra("entermode", 1);
                        int stopReason = intent.getIntExtra("recordingStopReason", -1);
                        // Must run before the branching below, since navigateToListInNormalMode
                        // may open the studio editor that relies on the stored editor path.
                        setStudioPathName(enterMode, intent);
                        IVRRecordServiceUtils.setClearAllStatus(false);

                        VRLog.i(TAG, "-- mEnterMode = " + mVRecorderPreferences.getEnterMode() + "/enterMode = " + enterMode);

                        mVRRecorderDialogs.completeSaving();
                        // if stop comes from a different mode, restore this screen's enter mode,
                        // except for a stop due to switching to preset normal mode
                        if (enterMode != mVRecorderPreferences.getEnterMode() &&
                                stopReason != 9) {
                            if (mContext.isResumed()) {
                                IVRRecordServiceUtils.setEnterMode(mVRecorderPreferences.getEnterMode());
                            }
                        } else {
                            // Switch to direct attach when an attach mode recording stopped while idle and user is in call.
                            if (VRCheckUtils.isAttachMode(enterMode) && IVRRecordServiceUtils.isIdle() && !mVRecorderPreferences.isDirectAttach()
                                    && VRSpecialCarrier.isCalling(mContext)) {
                                mVRecorderPreferences.setDirectAttach(true);
                            }
                            VRLog.i(TAG, "mDirectAttach = " + mVRecorderPreferences.isDirectAttach());
                            // Attach the recording directly and finish
                            if (!mVRecorderPreferences.isIgnoreAttachment()
                                    && mVRecorderPreferences.isDirectAttach()
                                    && (VRCheckUtils.isAttachMode(enterMode) || stopReason == 9)) {
                                doAttachComplete();
                                VRLog.i(TAG, "doAttachComplete executed");
                                // Returning skips dialogDismiss, because doAttachComplete has
                                // already finished the activity.
                                return;
                            } else {
                                if (!VRSpecialCarrier.isCalling(mContext)) {
                                    // Service status 2 after an attach-mode stop queues command
                                    // 5002 synchronously, but only when this screen is in that
                                    // same enter mode.
                                    if (2 == RecorderInfo.sServiceStatus
                                            && VRCheckUtils.isAttachMode(enterMode)) {
                                        if (enterMode == mVRecorderPreferences.getEnterMode()) {
                                            VRHandlerUtils.sendCommandMsgSync(mCmdHandler, 5, 5002, 1);
                                        }
                                    } else if (stopReason != 8){
                                        navigateToListInNormalMode(stopReason);
                                    } else {
                                        // Stop reason 8 neither navigates nor restores; it only
                                        // clears the ignore-record flag.
                                        mVRecorderPreferences.setIgnoreRecord(false);
                                    }
                                } else {
                                    if (mContext.isResumed()) {
                                        mVRecorderPreferences.setIgnoreRecord(false);
                                    }
                                }
                            }
                        }
                        mVRRecorderDialogs.dialogDismiss();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lge.hifirecorder.STOPCOMPLETE");
            appContext.registerReceiver(mStopCompleteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * The editor path is read only for non-attach modes; in attach modes the previous value of
     * sStudiEditorPathName is kept.
     */
    private void setStudioPathName(int enterMode, Intent intent) {
        if (!VRCheckUtils.isAttachMode(enterMode)) {
            RecorderInfo.sStudiEditorPathName = intent.getStringExtra("editor_fullpathname");
            VRLog.d(TAG, "-- receiveBroadcast sStudiEditorPathName" + RecorderInfo.sStudiEditorPathName);
        }
    }

    /**
     * Picks among three results: a synchronous command to the handler, leaving studio mode (by
     * deleting the file or by a local broadcast), or opening the studio editor on the recorded
     * file.
     */
    private void navigateToListInNormalMode(int stopReason) {
        Uri uri = null;
        // uri stays null when no UI helper is set, which forces the branch that does not open the
        // editor.
        if (null!=mUiHelperManager)
            uri = VRFileDbUtils.getContentUriFromFilePath(mContext, ServiceInfo.sMRAudioFilePath);
        // Recording mode 0 always takes the command path unless the stop reason is 7 or 5.
        if (RecorderInfo.sRecordingMode == 0
                && stopReason != 7
                && stopReason != 5) {
            VRHandlerUtils.sendCommandMsgSync(mCmdHandler, 5, 5002, 3);
        } else {
             // The editor cannot be opened when paused (unless the stop came from the
             // notification), when the file has no content URI, or in freeform or multi-window
             // mode.
             if (((mVRecorderPreferences.isPauseState()
                    && !RecorderInfo.sStudioStopFromNotif)
                    || null==uri
                    || VRUtils.isFreeformOrMultiWindowMode(mContext))) {
                if (RecorderInfo.sRecordingMode == 1) {
                    VRLog.i(TAG, "navigateToListInNormalMode & in Studio mode delete temp file ");
                    DynamicShortcutsUtils dsUtils = DynamicShortcutsUtils.getInstance(mContext);
                    dsUtils.createShortcuts();
                    handleDeleteFile();
                } else {
                    VRLog.d(TAG,"Exit Studio mode when settings(font theme etc) modified via another display");
                    // Handled by the self-stop receiver registered below, which then leaves the UI
                    // helper or studio editor mode.
                    final Intent intent1 = new Intent("com.lge.hifirecorder.DualDisplaySettingsModified");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                }
            } else {

                final Intent intent = new Intent(mContext, VRStudioEditorActivity.class);
                    intent.putExtra("bgmuri", uri.toString());
                    intent.putExtra("channel", VRConfig.sAudioChannelGeneral);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("appID", VRDualDisplayManager.getAppID());
                intent.putExtra("fromShortcut", IVRRecordServiceUtils.getShortCutStatus());
                // Cleared before launching so the next pause-state check starts from false.
                RecorderInfo.sStudioStopFromNotif = false;
                // Request code 7 identifies this launch in the activity's onActivityResult.
                mContext.startActivityForResult(intent, 7);
            }
        }
    }

    /**
     * Does nothing when ServiceInfo.sFullPathName is null or empty.
     */
    void handleDeleteFile() {
        if (ServiceInfo.sFullPathName != null && ServiceInfo.sFullPathName.length() > 0) {
            // The file at this derived path is renamed back to the full path, and the full path is
            // then deleted, so whichever of the two files exists ends up removed.
            String filePath = VRServiceUtils.changeFileNameToHide(ServiceInfo.sFullPathName);
            File f1 = null;
            File f2 = null;
            try {
                f1 = new File(ServiceInfo.sFullPathName);
                f2 = new File(filePath);
                boolean result = false;
                if (f2 != null && f1 != null) {
                    result = f2.renameTo(f1);
                }
                VRLog.i(TAG, "rename " + filePath +" To "+ ServiceInfo.sFullPathName + " : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the rename failed or threw, so the visible path is still removed and
            // the toast still shows.
            f1.delete();
            VRAccessUtils.toastMsg(mContext,R.string.recording_stopped);
        }
    }

    void registerUSBStateListner() {

            // The callback is registered at most once and runs on the main looper since the handler
            // is null.
            mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (mUSBMicStateCallback == null) {
                mUSBMicStateCallback = new USBMicStateCallback();
                mAudioManager.registerAudioDeviceCallback(mUSBMicStateCallback, null);
            }
    }

    void registerEarPhoneStateListener() {
        // Earphone plug receiver
        if (mEarphonePlugReciever == null) {
            mEarphonePlugReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Extra usb is 1 for USB devices and state is 1 for plug-in and 0 for removal;
                    // both default to 0 when absent.
                    int isUSBConnected = intent.getIntExtra("usb", 0);
                    int state = intent.getIntExtra("state", 0);
                    // The branches compare the stored plug flag with the live wired-headset state,
                    // so a repeated broadcast with no real change falls through to the USB checks.
                    boolean isWiredHeadsetOn = VRUtils.isWiredHeadsetOn(mContext);
                    VRLog.i(TAG, "USB connected = " + isUSBConnected);
                    if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                        VRLog.i(TAG, "RecorderInfo.sIsEarphonePlugged:" + RecorderInfo.sIsEarphonePlugged);
                        VRLog.i(TAG, "RecorderInfo.sIsEarphonehasMic:" + RecorderInfo.sIsEarphonehasMic);
                        // Unplug case: flags are cleared, a mic setting of 1 falls back to 0 (the
                        // internal mic), mono recording is turned off, and studio mode is dealt
                        // with.
                        if (RecorderInfo.sIsEarphonePlugged == 1 && !isWiredHeadsetOn) {
                            RecorderInfo.sIsEarphonePlugged = 0;
                            RecorderInfo.sIsEarphonehasMic = 0;
                            // set mic as interal mic as earphone is unplugged
                            if (1 == VRUtils.getMicSettingIndex(mContext, "micvalue_preference")) {
                                VRUtils.setMicSettings(mContext, 0);
                                mVRRecorderDialogs.setPhoneMic();
                                // reset mono recording mode once mic equalizer is set to internal mic
                                if (VRUtils.sMonoenabled) {
                                    VRUtils.sMonoenabled = false;
                                    // Channel type 1 is written to settings so the stored channel
                                    // setting matches the cleared mono flag.
                                    VRSettingsUtils.write(mContext,"channeltype_preference", 1);
                                }
                            }
                            handleStudioEditMode();
                        } else if (RecorderInfo.sIsEarphonePlugged != 1 && isWiredHeadsetOn) {
                            // isWiredHeadsetOn is always true here, so this stores 1.
                            RecorderInfo.sIsEarphonePlugged = isWiredHeadsetOn ? 1 : 0;
                            // Extra microphone defaults to -1 when the broadcast leaves it out.
                            RecorderInfo.sIsEarphonehasMic = intent.getIntExtra("microphone", -1);
                            refreshUI(false);
                        } else if (RecorderInfo.sIsUsbPlugged  == 1
                                && isUSBConnected == 1
                                && state == 0) {
                            VRLog.i(TAG, "USB mic device dettached");
                            RecorderInfo.sIsUsbPlugged = 0;
                            //set default mic once USB mic is dettached
                            int micSettingIndex = VRUtils.getMicSettingIndex(mContext, "micvalue_preference");
                            if (micSettingIndex == 2 || micSettingIndex == 3) {
                                VRUtils.setMicSettings(mContext, 0);
                                // Dialog and recording changes are skipped in preset normal and
                                // attach modes; only the mic setting is reset there.
                                if(!(VRCheckUtils.isPresetNormalMode()) &&
                                        !(VRCheckUtils.isAttachMode(IVRRecordServiceUtils.getEnterMode()))) {
                                    mVRRecorderDialogs.setPhoneMic();
                                    mVRRecorderDialogs.enableReverbEffect(true);
                                    // When not recording, the service may be readied again for the
                                    // earphone; when recording, the helper recording is stopped
                                    // instead.
                                    if (!VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus)) {
                                        if (RecorderInfo.sIsEarphonePlugged == 1 &&
                                                VRPackageUtils.isLauncherActivity(mContext)) {
                                            IVRRecordServiceUtils.ready();
                                        }
                                        refreshUI(true);
                                    } else {
                                        mUiHelperManager.stopHelperRecording();
                                    }
                                }
                            } else {
                                refreshUI(true);
                            }
                        } else if (RecorderInfo.sIsUsbPlugged != 1
                                && isUSBConnected == 1
                                && state == 1) {
                           onUSBMicPluggedIn();
                        }
                        // Runs after every branch of a headset broadcast, so the UI is refreshed
                        // even when no branch matched, and sometimes twice.
                        refreshUI(true);
                        mVRRecorderDialogs.dimisMicPathDialog();
                    }
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        // Command 7 is sent to the studio player whenever audio becomes noisy,
                        // whatever the plug state.
                        mUiHelperManager.sendCommandToStudioModePlayer(7);

                    }
                    // Runs for both registered actions, after the headset and noisy handling.
                    DrawableCache.clearRecorderInstance();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            appContext.registerReceiver(mEarphonePlugReciever, intentFilter);

        }
    }

    /**
     * Called only from the earphone-unplug branch; the switch is always disabled, and recording
     * mode 1 is changed further.
     */
    private void handleStudioEditMode() {
        // Reset the switch btn , checkbox if earphone is unplugged
        mUiHelperManager.disableStudioSwitchStatus();
        if (RecorderInfo.sRecordingMode == 1) {
            // Studio mode is left outright in attach mode or when no recording is active;
            // otherwise the ongoing helper recording is stopped.
            if (VRCheckUtils.isAttachMode(IVRRecordServiceUtils.getEnterMode())
                    || !VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus)) {
                RecorderInfo.sRecordingMode = 0;
                mVRRecorderDialogs.enableReverbEffect(false);
                VRLog.i(TAG, "handleStudioEditMode back to Normal Mode");
                if (VRPackageUtils.isLauncherActivity(mContext)) {
                    mUiHelperManager.inflateUiHelperMode(false);
                }
                // Command 6 tells the studio mode player to react to leaving studio mode.
                mUiHelperManager.sendCommandToStudioModePlayer(6);
            } else {
                mUiHelperManager.stopHelperRecording();
            }
        }
    }

    /**
     * Order matters: the attachment is made before the activity finishes, queued messages with
     * what 4 are dropped so they do not act on the finished screen, and the service is then
     * stopped.
     */
    void doAttachComplete() {
        VRLog.w(TAG, "-- doAttachComplete() START --");
        mVRecorderFileOp.doAttach();
        mContext.finish();
        mCmdHandler.removeMessages(4);
        mVRecorderServicesHelper.stopService();
        // Adds the storage receiver only if it is not already registered, since the field check
        // makes the call a no-op otherwise.
        registerExternalStorageListener();

        // These flags stop the stop-complete receiver from taking the attach path again.
        mVRecorderPreferences.setIgnoreAttachment(true);
        mVRecorderPreferences.setDirectAttach(false);
    }

    /**
     * All unregister methods check for null and then clear the field, so calling them twice or
     * before registering is harmless and a later register works again.
     */
    void unregStopCompleteListener() {
        if (mStopCompleteReceiver != null) {
            appContext.unregisterReceiver(mStopCompleteReceiver);
            mStopCompleteReceiver = null;
        }
    }

    void unregExternalStorageListener() {
        if (mSDCardEventReceiver != null) {
            appContext.unregisterReceiver(mSDCardEventReceiver);
            mSDCardEventReceiver = null;
        }
    }

    void unregPowerOffListener() {
        if (mPowerOffReceiver != null) {
            appContext.unregisterReceiver(mPowerOffReceiver);
            mPowerOffReceiver = null;
        }
    }

    void unregEarPhoneStateListener() {
        if (mEarphonePlugReciever != null) {
            appContext.unregisterReceiver(mEarphonePlugReciever);
            mEarphonePlugReciever = null;
        }
    }

    /**
     * Handles the three local actions in the same way: it leaves UI helper mode on the main
     * screen, or finishes the studio editor.
     */
    void registerSelfStopReceiver() {
        if (mSelfStopReceiver == null) {
            mSelfStopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VRLog.d(TAG, "Exiting Studio Edit/Studio mode as MR file has been modified or deleted");
                    // In recording mode 0 only the helper layout is reset, and the activity stays
                    // open.
                    if (RecorderInfo.sRecordingMode == 0 &&
                            null != mUiHelperManager) {
                        mUiHelperManager.inflateUiHelperMode(false);
                    } else if (mContext instanceof VRStudioEditorActivity) {
                        RecorderInfo.sRecordingMode = 0;
                        mContext.finish();
                        VRHandlerUtils.sendCommandMsg(mStudioEditorHandler, 1, 1002, 0);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lge.hifirecorder.MRPlayingFileModified");
            intentFilter.addAction("com.lge.hifirecorder.SavePathStorageEjected");
            intentFilter.addAction("com.lge.hifirecorder.DualDisplaySettingsModified");
            // Registered with the local broadcast manager, so only broadcasts sent through
            // LocalBroadcastManager inside this app reach it, such as those sent above.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mSelfStopReceiver, intentFilter);
        }
    }

    void unRegisterSelfStopReceiver() {
        if (null != mSelfStopReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSelfStopReceiver);
            mSelfStopReceiver = null;
        }
    }

    void unregisterUSBStateListner() {
        if (mAudioManager != null && mUSBMicStateCallback != null) {
            mAudioManager.unregisterAudioDeviceCallback(mUSBMicStateCallback);
            mUSBMicStateCallback = null;
        }
    }

    /**
     * Gives the self-stop receiver the handler it posts to when it closes the studio editor; it
     * should be set before that receiver fires.
     */
    public void setstudioEditorHandler(Handler stuidoEditorHandler) {
        mStudioEditorHandler = stuidoEditorHandler;
    }

    /**
     * Reached from both the headset broadcast and the USB device callback, so the flag may be set
     * to 1 twice for one device.
     */
    private void onUSBMicPluggedIn() {
        VRLog.i(TAG, "USB mic device attached");
        RecorderInfo.sIsUsbPlugged = 1;
        // false refreshes by invalidating the options menu directly, without posting through the
        // command handler.
        refreshUI(false);
        mVRRecorderDialogs.dimisMicPathDialog();
    }

    private void onUSBMicPluggedOut() {
        VRLog.i(TAG, "onUSBMicPluggedOut Start");
        RecorderInfo.sIsUsbPlugged = 0;
        refreshUI(false);
    }

    /**
     * Acts only while the launcher activity is showing; true posts command 4001 to the handler,
     * false rebuilds the options menu at once.
     */
    private void refreshUI(boolean useCmdHandler) {
        if (VRPackageUtils.isLauncherActivity(mContext)) {
            if (useCmdHandler) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4001, 0);
            } else {
                mContext.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Each callback reacts at most once, on the first USB device in the array, whatever else it
     * holds.
     */
    private class USBMicStateCallback extends AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            try {
                for (AudioDeviceInfo di : addedDevices) {
                    if (di.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        onUSBMicPluggedIn();
                        break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            try {
                for (AudioDeviceInfo di : removedDevices) {
                    if (di.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        onUSBMicPluggedOut();
                        break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // The superclass call runs after the loop, whether or not a USB device was found.
            super.onAudioDevicesRemoved(removedDevices);
        }
    }
}
