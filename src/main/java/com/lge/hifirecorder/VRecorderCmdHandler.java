/*
 * Routes command messages posted to one Handler through two levels of dispatch: msg.what picks a
 * category (error, button, option menu, UI, activity, service or user-defined), arg1 picks the
 * command within it, and arg2 carries a run mode, code or value. The handlers read and write
 * shared static state, mainly RecorderInfo.sServiceStatus and sFullPathName, which the record
 * service utility calls return. Many handlers post follow-up commands back onto the same handler,
 * so one press can trigger a chain such as stop, then UI refresh. All collaborator fields stay
 * null until initVRecorderCmdHandler runs, so it must come before any message is handled. UI
 * command 4003 reposts itself to form a refresh loop, and most paths clear pending category-4
 * messages before queuing new ones so that stale refreshes are dropped.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.ui.UIHelperManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class VRecorderCmdHandler {
    private static final String TAG = VRecorderCmdHandler.class.getSimpleName();

    /**
     * The collaborator references below are filled only by initVRecorderCmdHandler, and the public
     * constructor leaves them null.
     */
    private VRecorderBookmarkDBHandler mVRecorderBookmarkDBHandler = null;

    private VRRecorderDialogs mVRRecorderDialogs = null;

    private VRecorderFileOp mVRecorderFileOp = null;

    private UIHelperManager mUIHelperManager = null;

    private VRecorderServicesHelper mVRecorderServicesHelper = null;

    private VRecorderMainListener mVRecorderMainListener = null;

    /**
     * The hosting Activity, used here for view lookups, resources, starting activities for a
     * result, setting results and finishing.
     */
    private Activity mContext = null;

    private VRecorderPreferences mVRecorderPreferences = null;

    /**
     * Set by initResources and looked up again before each pause announcement, so the announced
     * text comes from the current timer view.
     */
    private TextView mTimer;

    /**
     * All setup is deferred to initVRecorderCmdHandler and initResources, so an instance is
     * unusable until both run.
     */
    public VRecorderCmdHandler() {

    }

    /**
     * Only stores references, and calling it again replaces them. The parameters shadow the
     * fields, which is why each assignment is qualified with this.
     */
    public void initVRecorderCmdHandler(Activity mContext, VRecorderFileOp mVRecorderFileOp,
            VRecorderBookmarkDBHandler mVRecorderBookmarkDBHandler,
            VRRecorderDialogs mVRRecorderDialogs,
            UIHelperManager mUIHelperManager, VRecorderServicesHelper mVRecorderServicesHelper,
            VRecorderMainListener mVRecorderMainListener,
            VRecorderPreferences mVRecorderPreferences) {
        this.mContext = mContext;
        this.mVRecorderBookmarkDBHandler = mVRecorderBookmarkDBHandler;
        this.mVRRecorderDialogs = mVRRecorderDialogs;
        this.mVRecorderFileOp = mVRecorderFileOp;
        this.mUIHelperManager = mUIHelperManager;
        this.mVRecorderServicesHelper = mVRecorderServicesHelper;
        this.mVRecorderMainListener = mVRecorderMainListener;
        this.mVRecorderPreferences = mVRecorderPreferences;

    }

    /**
     * Needs the activity's content view to be set already, because findViewById returns null for a
     * view that is not in the current hierarchy.
     */
    public void initResources() {
        mTimer = (TextView)mContext.findViewById(R.id.timer);
    }

    /**
     * Public so that other classes can post commands. It is built with the no-argument Handler
     * constructor, so it runs on the Looper of the thread that creates this object. A message
     * whose category is not listed goes to the default Handler.handleMessage.
     */
    public Handler mCmdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (commandProcessing(msg.what, msg.arg1, msg.arg2) == false) {
                VRLog.i(TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)");
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Returns false only when the category is unlisted. For example, what=2, arg1=2005,
     * arg2=runMode ends in IVRRecordServiceUtils.stop(runMode). The boolean returned by
     * activityCommandProcessing is ignored here, so a failed launch still counts as processed.
     */
    private boolean commandProcessing(int what, int arg1, int arg2) {
        VRLog.i(TAG, "-- commandProcessing(" + what + ", " + arg1 + ", " + arg2 + ") START --");

        boolean processed = true;

        switch (what) {
            case 1: // error
                errorCommandProcessing(arg1, arg2);
                break;
            case 2: // button
                buttonCommandProcessing(arg1, arg2);
                break;
            case 3: // option menu
                optionCommandProcessing(arg1, arg2);
                break;
            case 5: // activity
                activityCommandProcessing(arg1, arg2);
                break;
            case 7: // service
                serviceCommandProcessing(arg1, arg2);
                break;
            case 4: // UI
                uiCommandProcessing(arg1, arg2);
                break;
            case 257: // user defined
                userDefineCommandProcessing(arg1, arg2);
                break;
            default:
                VRLog.e(TAG, "undefined command");
                processed = false;
        }

        return processed;
    }

    /**
     * btn is arg1, and runMode is arg2, which reaches the stop and cancel calls only. Unknown
     * button codes are ignored.
     */
    private void buttonCommandProcessing(int btn, int runMode) {
        VRLog.i(TAG, "-- buttonCommandProcessing(" + btn + ", " + runMode + ") START --");

        switch (btn) {
            case 2002:
                buttonRecordProcess();
                break;

            case 2004:
                buttonPauseProcess();
                break;

            case 2009:
                buttonCancelProcess(runMode);
                break;

            case 2005: // stop
                // Drops any queued refresh, including a pending 4003 repeat, before the status
                // changes. Otherwise a refresh queued before the stop could still run.
                mCmdHandler.removeMessages(4);
                RecorderInfo.sServiceStatus = IVRRecordServiceUtils.stop(runMode);
                // With the ignore-record flag set, listMenuClickHandler returns without opening
                // the list.
                mVRecorderPreferences.setIgnoreRecord(true);
                mVRecorderPreferences.setIgnoreAttachment(true);
                break;

            case 2007: // attach
                mVRecorderPreferences.setIgnoreAttachment(true);
                mVRecorderFileOp.doAttach();
                // The activity finishes straight after doAttach returns, so whatever doAttach
                // needs from the activity has to be done before it returns.
                mContext.finish();
                break;

            case 2011: // change track
                VRLog.i(TAG, "Change track called from studio layout");
                // Uses the same picker intent and request code 10003 as the record-mode option.
                getTrackUriUsingIntent();
                break;

            default:
                break;
        }
    }

    /**
     * value is not used. Option codes that are not listed do nothing.
     */
    private void optionCommandProcessing(int index, int value) {
        switch (index) {
            case 3010:
                mVRRecorderDialogs.setMicPathDialog();
                break;

            case 3002:
                listMenuClickHandler();
                break;

            case 3007:
                recordModeHandler();
                break;

            default:
                break;
        }
    }

    /**
     * With sRecordingMode 0, the option opens the music picker when sIsEarphonePlugged is 1 and
     * shows the app-enable popup if the start check fails; otherwise it shows the plug-earphone
     * dialog. With mode 1 and the flag at 0 or 1, it sets mode back to 0 and reinflates the helper
     * UI. Example: flag 1, mode 1 skips the first two branches, takes the else at the inner check,
     * and ends at mode 0. Reverb is then disabled whenever mode ends at 0.
     */
    private void recordModeHandler() {
        if ((RecorderInfo.sIsEarphonePlugged != 1) && (RecorderInfo.sRecordingMode == 0)) {
            mVRRecorderDialogs.showPlugEarphoneDialog();

        } else if (RecorderInfo.sIsEarphonePlugged == 0 && RecorderInfo.sRecordingMode == 1) {
            RecorderInfo.sRecordingMode = 0;
            mUIHelperManager.inflateUiHelperMode(false);
        }
        if (RecorderInfo.sIsEarphonePlugged == 1) {
            if (RecorderInfo.sRecordingMode == 0) {
                if (VRUtils.checkMusicPickerStartCondition(mContext)) {
                    getTrackUriUsingIntent();
                } else {
                    VRUtils.createAppEnablePopup(mContext);
                }
            } else {
                RecorderInfo.sRecordingMode = 0;
                mUIHelperManager.inflateUiHelperMode(false);
            }
        }
        if (RecorderInfo.sRecordingMode == 0) {
            mVRRecorderDialogs.enableReverbEffect(false);
        }

    }

    /**
     * Opens the system audio picker over external media. The result returns to the activity's
     * onActivityResult under request code 10003, not to this class.
     */
    private void getTrackUriUsingIntent() {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setData(Uri.parse("content://media/external/audio/media"));
        intent.putExtra("com.lge.lgdrm.extra.ACTION", 1);
        mContext.startActivityForResult(intent, 10003);
    }

    /**
     * The click is ignored while sServiceStatus is 7 or the ignore-record flag is set. The list is
     * not opened directly: the click posts activity command 5003, and removing pending category-5
     * messages first means repeated taps queue only one launch.
     */
    private void listMenuClickHandler() {
        VRLog.i(TAG, "List Menu click");
        if ((RecorderInfo.sServiceStatus == 7)
                || (mVRecorderPreferences.isIgnoreRecord())) {
            return;
        }
        if (VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus) != true) {
            mCmdHandler.removeMessages(5);
            VRHandlerUtils.sendCommandMsg(
                    mCmdHandler, 5, 5003,
                    0);
        }
    }

    /**
     * index 4001 and 4002 lead to the same refresh, and value is not used by either.
     */
    private void uiCommandProcessing(int index, int value) {
        switch (index) {
            case 4001:
                mUIHelperManager.refreshUiHelperMode();
                break;

            case 4002:
                mUIHelperManager.refreshUiHelperMode();
                break;

            // The refresh interval travels in value (arg2), and the command reposts itself with
            // that same value, so each round keeps the interval it started with. The loop stops
            // once the status leaves 3 or the activity is not resumed, and it restarts only when
            // some other path posts 4003 again.
            case 4003: // repeated refresh while recording
                if (3 == RecorderInfo.sServiceStatus
                        && mContext.isResumed()) {
                    mUIHelperManager.repeatUpdateUiHelperMode();
                    mCmdHandler.removeMessages(4);
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                            4003, value, value);
                }
                break;

            case 4005:
                IVRRecordServiceUtils.ready();
                break;
            case 4007:
                VRLog.i(TAG, "-- LOOPBACK_ENABLE");
                mUIHelperManager.loopBackEnable();
                break;
            case 4008:
                VRLog.i(TAG, "-- LOOPBACK_DISABLE");
                mUIHelperManager.loopBackDisable();
                break;

            default:
                break;
        }
    }

    /**
     * Builds one intent for VRListPlayActivity. Index 5003 opens the list with request code 3, and
     * 5002 opens playback of sFullPathName with request code 2. It returns false only for an empty
     * path or an unknown index.
     */
    private boolean activityCommandProcessing(int activityIndex, int runMode) {
        VRLog.d(TAG, "-- activityCommandProcessing(" + activityIndex + ", " + runMode + ") START --");

        Intent listIntent = new Intent();
        int activityRequestCode = 0;

        switch (activityIndex) {
            case 5003: // list

                activityRequestCode = 3;

                listIntent.setClassName(mContext, "com.lge.hifirecorder.VRListPlayActivity");
                listIntent.putExtra("isRecordOrOptionMenu", false);
                listIntent.putExtra("fromShortcut", IVRRecordServiceUtils.getShortCutStatus());
                listIntent.putExtra("appID", VRDualDisplayManager.getAppID());
                // If recording is active, it is stopped first, and the path extra is added only
                // when stop returns 2. Example: active, stop returns 5, so no "fullpathname" extra
                // is set at all, whereas the inactive case sets it to an empty string.
                if (true == VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus)) {
                    RecorderInfo.sServiceStatus =
                            IVRRecordServiceUtils.stop(runMode);
                    if (2 == RecorderInfo.sServiceStatus) {
                        listIntent.putExtra("fullpathname", IVRRecordServiceUtils.getFullPathName());
                    }
                } else {
                    listIntent.putExtra("fullpathname", "");
                }
                listIntent.putExtra("entermode", mVRecorderPreferences.getEnterMode());
                listIntent.putExtra("isRCSFT", RecorderInfo.sIsRCSFT);
                // SINGLE_TOP reuses the list activity if it is already on top instead of stacking
                // another copy.
                listIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mVRecorderPreferences.setIgnoreAttachment(true);
                break;

            case 5002: // play
                // Without a saved path there is nothing to play, so no intent is launched and
                // false tells the caller so.
                if (null == RecorderInfo.sFullPathName ||
                        0 == RecorderInfo.sFullPathName.length()) {
                    VRLog.i(TAG,
                            "null == mFullPathName => Click the Back button of your recording");
                    return false;
                }

                activityRequestCode = 2;

                listIntent.setClassName(mContext, "com.lge.hifirecorder.VRListPlayActivity");
                listIntent.putExtra("entermode", mVRecorderPreferences.getEnterMode());
                listIntent.putExtra("fullpathname", RecorderInfo.sFullPathName);
                listIntent.putExtra("runmode", runMode);
                listIntent.putExtra("isRecordOrOptionMenu", true);
                listIntent.putExtra("isRCSFT", RecorderInfo.sIsRCSFT);
                listIntent.putExtra("fromShortcut", IVRRecordServiceUtils.getShortCutStatus());
                listIntent.putExtra("appID", VRDualDisplayManager.getAppID());

                // Attach mode also passes the message file's directory and name and only adds
                // SINGLE_TOP. Otherwise CLEAR_TOP also removes the activities above an existing
                // instance.
                if (VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
                    listIntent.putExtra("dirpath", RecorderInfo.sMessageFilePath);
                    listIntent.putExtra("filename", RecorderInfo.sMessageFileName);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }

                mVRecorderPreferences.setIgnoreAttachment(true);
                break;

            default:
                VRLog.e(TAG, "undefined activity index");
                return false;
        }

        VRLog.i(TAG, "4. startActivityForResult(intent, " + activityRequestCode + ")");
        // When the pause state is set, no activity starts but true is still returned. By then any
        // stop and the ignore-attachment flag have already taken effect.
        if (mVRecorderPreferences.isPauseState() != true) {
            mContext.startActivityForResult(listIntent, activityRequestCode);
        }

        return true;
    }

    /**
     * After this switch, every index is also passed to procressRecordServiceStatus. An index is
     * acted on by whichever of the two switches lists it, and no index appears in both.
     */
    private void serviceCommandProcessing(int index, int value) {
        VRLog.i(TAG, "-- serviceCommandProcessing(" + index + ", " + value + ") START --");

        switch (index) {
            case 7001: // service status
                // The cached status and path are refreshed from the service before the change is
                // handled, because the handlers that follow read RecorderInfo.
                RecorderInfo.sServiceStatus = IVRRecordServiceUtils.getServiceStatus();
                RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();
                handleServiceStatusChange(value);
                break;

            case 7005: // mount status
                handleMountStatusChange();
                break;

            case 7006: // storage index
                VRLog.i(TAG, "storage index changed : old status => " + RecorderInfo.sStorageIndex);
                // The new index is stored exactly as received in arg2, without any check.
                RecorderInfo.sStorageIndex = value;
                VRLog.i(TAG, "storage index changed : new status => " + RecorderInfo.sStorageIndex);
                break;

            case 7007: // LCD on/off
                handleLCDtoggle(value);
                break;

            case 7008: // exit
                // A value of 0 means exit without a toast. Any other value is handed to toastMsg
                // before finishing with RESULT_CANCELED.
                apkExit(Activity.RESULT_CANCELED, value);
                break;

            case 7010: // preset mode
                VRLog.i(TAG, "-- Preset Mode serviceCommandProcessing: " + RecorderInfo.sPresetMode);
                handlePresetMode();
                break;
            case 7013:
                VRLog.i(TAG, "LOOPBACK_DISABLED");
                // Service loopback events are reposted as UI commands rather than called directly:
                // 7013 posts 4008, which disables, and 7014 posts 4007, which enables. Either one
                // runs in a later pass of the handler.
                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                        4, 4008, 0);
                break;
            case 7014:
                VRLog.i(TAG, "LOOPBACK_DISABLED");
                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                        4, 4007, 0);
                break;
            default:
                break;
        }
        procressRecordServiceStatus(index);

    }

    /**
     * Second-stage dispatch, reached for every service index after serviceCommandProcessing's own
     * switch.
     */
    private void procressRecordServiceStatus(int index) {
        switch (index) {
            case 7011:
                mVRRecorderDialogs.completeSaving();
                mVRRecorderDialogs.dialogDismiss();
                break;

            case 7009:
                mVRRecorderDialogs.popRecordingStopProgressDlg();
                break;

            case 7002: // record complete
                handleRecordComplete();
                break;

            case 7004:
                // Re-reads the status before queuing the refresh, so the refresh sees the
                // service's current value.
                RecorderInfo.sServiceStatus = IVRRecordServiceUtils.getServiceStatus();
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                        4001, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Only queues a UI refresh. sPresetMode is logged by the caller but not read here.
     */
    private void handlePresetMode() {
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                4001, 0);
    }

    /**
     * Maps index to an error string, and unknown indexes get none. When sRunMode is 2, the
     * activity is cancelled, the service stopped, the storage listener registered and the activity
     * finished, whatever the index is. errorCode is only logged.
     */
    private void errorCommandProcessing(int index, int errorCode) {
        VRLog.i(TAG, "-- errorCommandProcessing(" + index + ", " + errorCode + ") START --");

        boolean bSetError = true;
        String errorMsg = null;

        Resources res = mContext.getResources();

        switch (index) {
            case 1002:
                errorMsg = res.getString(R.string.error_app_internal);
                break;
            case 1003:

                errorMsg = res.getString(R.string.error_sdcard_access);
                break;
            case 1004:
                errorMsg = res.getString(R.string.sp_error_malformed_file_NORMAL);
                break;
            case 1005:
                errorMsg = res.getString(R.string.error_mediadb_new_record);
                break;
            case 1006:
                errorMsg = res.getString(R.string.cannot_start_recording);
                break;

            default:
                bSetError = false;
                break;
        }

        if (2 == RecorderInfo.sRunMode) {
            RecorderInfo.sRunMode = 0;
            mContext.setResult(Activity.RESULT_CANCELED, null);
            mVRecorderServicesHelper.stopService();
            mVRecorderMainListener.registerExternalStorageListener();
            mContext.finish();
        }

        // Cleared on every error path, including unknown indexes.
        RecorderInfo.sIsEverRecordingStart = false;

        if (bSetError == false) {
            RecorderInfo.sErrorUiMessage = errorMsg;
        } else if ((bSetError != false) && errorMsg != null && errorMsg.length() > 0) {
            // A dialog is shown only for a listed index whose string is non-empty.
            mVRRecorderDialogs.showErrorCmdDialog(errorMsg);
        }

    }

    /**
     * index is arg1. errorCode is arg2, which is read as a view id by 259 and as a button code by
     * 260.
     */
    private void userDefineCommandProcessing(int index, int errorCode) {
        VRLog.i(TAG, "-- userDefineCommandProcessing(" + index + ", " + errorCode + ") START --");
        String stopWatchTime;
        int id;
        View target;
        String accessibilityStr;
        String announcement;
        switch (index) {
            case 258: // close dialog
                mVRRecorderDialogs.dialogDismiss();
                break;
            case 259: // request focus on the view with the given id
                // arg2 is taken as a view id. A missing view is skipped, and the logged flags show
                // why requestFocus might not take effect.
                id = errorCode;
                target = mContext.findViewById(id);
                if (null != target) {
                    VRLog.i(TAG, "isShown() = " + target.isShown());
                    VRLog.i(TAG, "isEnabled() = " + target.isEnabled());
                    VRLog.i(TAG, "isFocusable() = " + target.isFocusable());
                    VRLog.i(TAG, "isFocusableInTouchMode() = " + target.isFocusableInTouchMode());
                    target.requestFocus();
                    VRLog.i(TAG, "isFocused() = " + target.isFocused());
                }
                break;
            case 260: // accessibility announcement for the record button
                // 2002 and 2004 mirror the button codes that buttonRecordProcess and
                // buttonPauseProcess send after a successful record or pause.
                if (2002 == errorCode) {
                    target = mContext.findViewById(R.id.recordButton);
                    accessibilityStr = mContext.getString(R.string.sp_recording_start_NORMAL);
                    VRAccessUtils.accessibility(mContext, accessibilityStr,
                            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, target);
                } else if (2004 == errorCode) {
                    target = mContext.findViewById(R.id.recordButton);
                    // The timer view is looked up again here rather than relying on initResources,
                    // so a null from that earlier lookup does not carry over.
                    mTimer = (TextView)mContext.findViewById(R.id.timer);
                    accessibilityStr = mContext.getString(R.string.sp_recording_pause_NORMAL);
                    stopWatchTime = mTimer.getText().toString();

                    VRLog.i(TAG, "REQUEST_ACCESSIBLITY_COMMAND :: mTimer = " + stopWatchTime);
                    stopWatchTime = String.format("%s", stopWatchTime);
                    // Enter mode 2 and attach mode announce the timer with the sp_remain suffix,
                    // and every other mode uses the passed suffix. Example: timer text "00:12" in
                    // attach mode is followed by the sp_remain string.
                    if ((2 == mVRecorderPreferences.getEnterMode())
                            || VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
                        announcement = stopWatchTime + mContext.getResources().getString(R.string.sp_remain);
                    } else {
                        announcement = stopWatchTime + mContext.getResources().getString(R.string.stopWatch_passed_talkback);
                    }

                    // The action string and the timer line are sent as one event on the record
                    // button, separated by a newline.
                    VRAccessUtils.accessibility(mContext, accessibilityStr + "\n"
                            + announcement, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, target);
                } else {
                    VRLog.i(TAG, "Invalid command!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * value 1 signals a MediaRecorder error, and interchangeData runs before the error dialog is
     * shown.
     */
    private void handleServiceStatusChange(int value) {
        if (1 == value) {
            VRLog.e(TAG, "MediaRecorder error");
            mVRecorderServicesHelper.interchangeData();
            mVRRecorderDialogs.showVRServiceErrorDialog();
        }

        // Clears every pending category-4 message and queues a single 4001 with the extra 100L
        // argument. It then restarts the 4003 loop only if the refreshed status is 3.
        mCmdHandler.removeMessages(4);
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                4001, 0, 100L);

        if (3 == RecorderInfo.sServiceStatus) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                    4003, VRConstants.RECORD_REFRESH_INTERVAL,
                    VRConstants.RECORD_REFRESH_INTERVAL);
        }
    }

    /**
     * The toast test reads the mount status from before the update: bit 0x10000 when
     * VRConfig.USAGE_EMMC is set, bit 1 otherwise. Example: old status 0x10001 under EMMC has the
     * bit set, so a toast is shown unless ServiceInfo.sServiceStatus is 2, or recording is under
     * way on storage index 0.
     */
    private void handleMountStatusChange() {
        int oldMountStatus = RecorderInfo.sMountStatus;

        RecorderInfo.sMountStatus = IVRRecordServiceUtils
                .getMountStatus(RecorderInfo.sMountStatus);

        VRLog.i(TAG, "mount status changed : new status => " + RecorderInfo.sMountStatus);

        if (VRConfig.USAGE_EMMC) {
            mVRRecorderDialogs.usageEMMCDialog();

            if (0x10000 == (oldMountStatus
                    & 0x10000)
                    && 2 != ServiceInfo.sServiceStatus) {
                if (isRecording()) {
                    if (ServiceInfo.sStorageIndex != 0) {
                        VRAccessUtils.toastMsg(mContext,
                                mContext.getString(R.string.sp_message_sdcard_unmounted_NORMAL));
                    }
                } else {
                    VRAccessUtils.toastMsg(mContext,
                            mContext.getString(R.string.sp_message_sdcard_unmounted_NORMAL));
                }
            }
        } else {
            if (1 == (oldMountStatus
                    & 1)
                    && 2 != ServiceInfo.sServiceStatus) {
                if (isRecording()) {
                    if (ServiceInfo.sStorageIndex != 0) {
                        VRAccessUtils.toastMsg(mContext,
                                mContext.getString(R.string.sp_message_sdcard_unmounted_NORMAL));
                    }
                } else {
                    VRAccessUtils.toastMsg(mContext,
                            mContext.getString(R.string.sp_message_sdcard_unmounted_NORMAL));
                }
            }
        }

        // A UI refresh is queued after every mount change, whether or not a toast was shown.
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                4001, 0);
    }

    /**
     * Only logs the screen state, with no other effect.
     */
    private void handleLCDtoggle(int value) {
        VRLog.i(TAG, "VRConstants.Command.Service.LCD_ONOFF ("
                + ((1 == value) ? "ON" : "OFF") + ")");
    }

    /**
     * In attach mode with a non-empty path, it queues playback (5002) with runMode 1 so that the
     * playback screen follows the finished recording.
     */
    private void handleRecordComplete() {
        RecorderInfo.sServiceStatus = IVRRecordServiceUtils.getServiceStatus();
        RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();

        if (RecorderInfo.sFullPathName != null && RecorderInfo.sFullPathName.length() > 0
                && VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
            VRLog.i(TAG, "Ask a transition to the playback screen");
            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                    5,
                    5002,
                    1);

        }
    }

    /**
     * Orientation is locked before the record call, so the screen cannot rotate while recording
     * starts. The temp bookmark DB is kept when the status is 5 and deleted otherwise.
     */
    private void buttonRecordProcess() {
        mCmdHandler.removeMessages(4);

        if (mUIHelperManager != null) {
            mUIHelperManager.lockOrientation(true);
        }
        if (5 != RecorderInfo.sServiceStatus) {
            VRBookmarkDB.deleteTempBookmarkDB(mContext);
        }

        RecorderInfo.sServiceStatus =
                IVRRecordServiceUtils.record(mVRecorderPreferences.getEnterMode());

        // On status 3, the path is saved, the 4003 refresh loop starts and a start announcement is
        // queued. Any other result unlocks orientation again.
        if (3 == RecorderInfo.sServiceStatus) {
            if (mUIHelperManager != null) {
                mUIHelperManager.lockOrientation(true);
            }
            RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();
            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                    4,
                    4003,
                    VRConstants.RECORD_REFRESH_INTERVAL, VRConstants.RECORD_REFRESH_INTERVAL);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                    260,
                    2002);
        } else {
            if (mUIHelperManager != null) {
                mUIHelperManager.lockOrientation(false);
            }
        }

        // The bookmark loader is restarted whether or not recording started.
        mVRecorderBookmarkDBHandler.restartVRecorderBookmarkLoader();
    }

    /**
     * Pending refreshes are cleared first. A result of 5 queues only the pause announcement and
     * leaves the loop stopped, while any other result restarts the 4003 loop.
     */
    private void buttonPauseProcess() {
        mCmdHandler.removeMessages(4);

        RecorderInfo.sServiceStatus = IVRRecordServiceUtils.pause();

        if (5 == RecorderInfo.sServiceStatus) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                    260,
                    2004);

        } else {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                    4003,
                    VRConstants.RECORD_REFRESH_INTERVAL,
                    VRConstants.RECORD_REFRESH_INTERVAL);
        }
    }

    /**
     * Orientation is cleared only for runMode 1. A result of 2 saves the path and queues one
     * refresh. Any other result queues a refresh with the extra 100L argument and restarts the
     * 4003 loop.
     */
    private void buttonCancelProcess(int runMode) {
        mCmdHandler.removeMessages(4);

        RecorderInfo.sServiceStatus = IVRRecordServiceUtils.cancel(runMode);

        if (runMode == 1) {
            VRLog.i(TAG,"buttonCancelProcess clear orientation");
            mUIHelperManager.clearOrientation();
        }

        if (2 == RecorderInfo.sServiceStatus) {
            RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                    4001, 0);
        } else {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                    4001, 0, 100L);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                    4003, VRConstants.RECORD_REFRESH_INTERVAL,
                    VRConstants.RECORD_REFRESH_INTERVAL);
        }
    }

    /**
     * The toast is shown before setResult and finish, and only when value is not 0.
     */
    private void apkExit(int result, int value) {
        if (value != 0) {
            VRAccessUtils.toastMsg(mContext, value);
        }

        mContext.setResult(result);
        mContext.finish();
    }

    /**
     * Reads ServiceInfo.sServiceStatus, not RecorderInfo.sServiceStatus. Statuses 3 and 5 both
     * count as recording.
     */
    private boolean isRecording() {
        return (3 == ServiceInfo.sServiceStatus ||
                5 == ServiceInfo.sServiceStatus);
    }
}
