/*
 * Starts the recording service and binds to it twice, once on a remote interface and once on the
 * main service interface. The remote binding registers a callback that forwards every service
 * command into the activity's command handler. The main binding stores the service in the static
 * IVRRecordServiceUtils holder, then copies service state into the static RecorderInfo fields and
 * queues startup commands on the same handler. initRecordServicesHelper must run before
 * startService, because the connection callbacks use the context, handler, preferences and dialogs
 * it stores. stopService undoes both bindings only while they are marked bound.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.trim.Trimmer;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileDB;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class VRecorderServicesHelper {
    private static final String TAG = "VRecorderServices";
    /**
     * Enter mode last read from the service in interchangeData; setDefaultMicMinMode compares it
     * against the preferences' enter mode.
     */
    int enterMode;
    private Handler mCmdHandler;
    /**
     * Set when the remote binding connects and cleared when it drops; stopService needs it to
     * unregister the callback.
     */
    private IVRRemoteService mVRRemote = null;
    /**
     * Set after both bind calls and cleared in stopService, so a second stopService does not
     * unbind connections that are no longer bound.
     */
    private boolean mIsBound = false;
    private Activity mContext = null;
    private VRecorderPreferences mVRecorderPreferences = null;
    private VRRecorderDialogs mVRRecorderDialogs = null;
    private VRecorderBookmarkDBHandler mVRecorderBookmarkDBHandler = null;
    /**
     * Kept from startService so the value can be handed to the service once the main binding
     * connects.
     */
    private boolean mFromShortcut = false;

    /**
     * Runs on a binder thread, so it only posts the command to mCmdHandler and lets that handler's
     * thread act on it; commands are dropped while no handler is set.
     */
    private IVRRemoteServiceCallback mCallback = new IVRRemoteServiceCallback.Stub() {
        @Override
        public void callbackCommand(int category, int command, int param) throws RemoteException {
            VRLog.i(TAG, "-- callbackCommand() START --");
            if (mCmdHandler != null) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, category, command, param);
            }
        }
    };

    private ServiceConnection mRemoteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            VRLog.i(TAG, "-- mRemoteConnection => onServiceConnected() START --");
            mVRRemote = IVRRemoteService.Stub.asInterface(service);

            if (mVRRemote != null) {
                if (mCallback != null) {
                    try {
                        // The result of the registration is only logged; a false result leaves the
                        // binding in place without a callback.
                        if (true == mVRRemote.registerCallback(mCallback)) {
                            VRLog.i(TAG, "true == mVRRemoteService.registerCallback(mCallback)");
                        } else {
                            VRLog.i(TAG, "false == mVRRemoteService.registerCallback(mCallback)");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            VRLog.i(TAG, "-- mRemoteConnection => onServiceDisconnected() START --");

            if (mVRRemote != null) {
                mVRRemote = null;
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            VRLog.i(TAG, "-- mServiceConnection => onServiceConnected() START --");
            // The service must be stored in the holder before interchangeData runs, because every
            // IVRRecordServiceUtils query in it goes through that stored service.
            mVRRecorderDialogs.setLastMicConfiguration();
            IVRRecordServiceUtils.setVRRecordService(IVRService.Stub.asInterface(service));
            IVRRecordServiceUtils.setShortcutStatus(mFromShortcut);
            interchangeData();
            // Command 4/4001 is queued only after state has been synced, so its handler sees the
            // updated RecorderInfo values.
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                    4001, 0);

            // The loopback command is sent only when the mic setting index is 0 and the recorder
            // is neither in attach mode nor in preset normal mode.
            if (VRUtils.getMicSettingIndex(mContext, "micvalue_preference") == 0) {
                if (!VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)
                        && !VRCheckUtils.isPresetNormalMode()) {

                    VRLog.i(TAG, "-- Service init loopback");
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                            4005, 0);
                }
            }

            if (VRCheckUtils.isPresetNormalMode()
                    && !VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)) {
                IVRRecordServiceUtils.updatePresetInfo(RecorderInfo.sPresetMode);
            }
            VRLog.d(TAG, "RunMode = " + RecorderInfo.sRunMode);
            // Run mode 1 queues command 2/2002 at once; otherwise, with service status 3, command
            // 4/4003 is queued with the refresh interval passed twice.
            if (1 == RecorderInfo.sRunMode) {
                VRLog.w(TAG, "RunMode = VRConstants.RunMode.IMMEDIATE");
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 2,
                        2002, 0);
            } else if (3 == RecorderInfo.sServiceStatus) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                        4003,
                        VRConstants.RECORD_REFRESH_INTERVAL,
                        VRConstants.RECORD_REFRESH_INTERVAL);
            }
            // Resetting the run mode keeps a later reconnect from repeating the run-mode 1
            // command.
            RecorderInfo.sRunMode = 0;

            // This uses the same condition as the temporary bookmark cleanup in interchangeData,
            // so the temporary file and its bookmarks are discarded together.
            if ((!VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus))
                    && (7 != RecorderInfo.sServiceStatus)) {
                VRFileDB.deleteTemporaryRecordingFile();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            VRLog.i(TAG, "-- mServiceConnection => onServiceDisconnected() START --");

            // Clearing the holder makes later IVRRecordServiceUtils users see that no service is
            // connected.
            if (IVRRecordServiceUtils.getVRRecordService() != null) {
                IVRRecordServiceUtils.setVRRecordService(null);
            }
        }
    };

    /**
     * Only stores references. The options menu handler is accepted but not kept.
     */
    public void initRecordServicesHelper(Activity context, Handler cmdHandler,
            VRecorderOptionsMenuHandler optionMenuHandler, VRecorderPreferences preference,
            VRecorderBookmarkDBHandler bookmarkHandler, VRRecorderDialogs recorderDialogs) {
        mContext = context;
        mCmdHandler = cmdHandler;
        mVRecorderPreferences = preference;
        mVRRecorderDialogs = recorderDialogs;
        mVRecorderBookmarkDBHandler = bookmarkHandler;
    }

    void startService(boolean fromShortCut) {
        VRLog.i(TAG, "-- startService() START --");
        mFromShortcut = fromShortCut;
        // The explicit start lets the service keep running after both bindings are released in
        // stopService. Each bind then uses the service interface name as the intent action.
        Intent i = new Intent(mContext, VRService.class);
        i.setPackage("com.lge.hifirecorder");
        i.putExtra("isFromShortcut", fromShortCut);
        mContext.startService(i);

        Intent remote = new Intent(IVRRemoteService.class.getName());
        remote.setPackage("com.lge.hifirecorder");
        mContext.bindService(remote, mRemoteConnection, Context.BIND_AUTO_CREATE);

        Intent service = new Intent(IVRService.class.getName());
        service.setPackage("com.lge.hifirecorder");
        mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void stopService() {
        VRLog.i(TAG, "-- stopService() START --");
        if (mIsBound) {
            if (mVRRemote != null) {
                try {
                    // The callback is unregistered before unbinding, so the service stops calling
                    // into this binder. A RemoteException is only printed, and the unbinds still
                    // proceed.
                    mVRRemote.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mContext.unbindService(mRemoteConnection);
            mContext.unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    void interchangeData() {
        VRLog.i(TAG, "-- interchangeData() START --");
        // Pulls the service status, mount status and storage index into RecorderInfo. It clears
        // the service's full path name, settles the enter mode and mic mode, and pushes the
        // attachment size limit. It also cleans up temporary bookmarks and cancels any trim that
        // is being saved.
        RecorderInfo.sServiceStatus = IVRRecordServiceUtils.getServiceStatus();
        RecorderInfo.sMountStatus = IVRRecordServiceUtils
                .getMountStatus(RecorderInfo.sMountStatus);
        IVRRecordServiceUtils.setFullPathName(null);

        VRLog.i(TAG, "RecorderInfo.sServiceStatus == " + RecorderInfo.sServiceStatus);

        enterMode = IVRRecordServiceUtils.getEnterMode();
        VRLog.d(TAG, "enterMode = " + enterMode + "/ mEnterMode =" +
                mVRecorderPreferences.getEnterMode());
        // Neither the service nor the preferences know the enter mode yet
        if ((enterMode == 0) &&
                (mVRecorderPreferences.getEnterMode() == enterMode)) {
            VRLog.e(TAG, "VRConstants.EnterMode.UNDEFINED_ENTER_MODE == enterMode");
            // The preferences are reloaded, and their enter mode and the mic main mode are pushed
            // into the service so both sides agree.
            mVRecorderPreferences.loadPreference();
            IVRRecordServiceUtils.setFullPathName(null);
            IVRRecordServiceUtils.setEnterMode(mVRecorderPreferences.getEnterMode());
            IVRRecordServiceUtils.setMicMainMode(RecorderInfo.sbMicMainMode);
        } else {
            // When the enter mode is known, what is pushed or cancelled depends on the service
            // status.
            setMicMainMode();
        }
        RecorderInfo.sStorageIndex = IVRRecordServiceUtils.getStorageIndex();

        // The message size limit wins over the max file size, and 0 is sent when neither is
        // positive. For example, a limit of 0 with a max file size of 1048576 sends 1048576.
        if (0 < RecorderInfo.sMessageSizeLimit) {
            IVRRecordServiceUtils.setMaxBytesFromAttach((int) RecorderInfo.sMessageSizeLimit);
        } else if (0 < RecorderInfo.sMaxFileSize) {
            IVRRecordServiceUtils.setMaxBytesFromAttach((int) RecorderInfo.sMaxFileSize);
        } else {
            IVRRecordServiceUtils.setMaxBytesFromAttach(0);
        }

        if (!VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus)
                && (7 != RecorderInfo.sServiceStatus)) {
            VRBookmarkDB.deleteTempBookmarkDB(mContext);
        }
        // The loader is restarted after a possible temporary bookmark deletion, so it reloads from
        // the current database.
        mVRecorderBookmarkDBHandler.restartVRecorderBookmarkLoader();

        if (VRStatus.isSavingTrimFile()) {
            Trimmer trimmer = VRInstances.getTrimmingInstance();
            if (trimmer != null) {
                trimmer.doCancel();
            }
        }

        VRLog.i(TAG, "-- mEnterMode : " + mVRecorderPreferences.getEnterMode());
        VRLog.i(TAG, "-- RecorderInfo.sbMicMainMode : " + RecorderInfo.sbMicMainMode);
        VRLog.i(TAG, "-- RecorderInfo.sServiceStatus : " + RecorderInfo.sServiceStatus);
        VRLog.i(TAG, "-- RecorderInfo.mStorageIndex : " + RecorderInfo.sStorageIndex);
        VRLog.i(TAG, "-- RecorderInfo.sMountStatus : " + RecorderInfo.sMountStatus);
        VRLog.i(TAG, "-- mFullPathName : " + RecorderInfo.sFullPathName);
    }

    /**
     * Records the new enter mode. If an editor file is being saved, it dismisses the saving popup,
     * cancels the save and shows an error toast.
     */
    public void discardStudioSaving(int enterMode) {
        VRStatus.setEnterMode(enterMode);
        if (VRStatus.isSavingEditorFile()) {
            VRMediaEditorHelper mMediaEditorHelper = VRInstances.getEditorSaveInstance();
            if (mMediaEditorHelper != null) {
                mMediaEditorHelper.getMediaEditorListener().dismissSavingPopUp();
                mMediaEditorHelper.cancel();
                VRAccessUtils.toastMsg(mContext, R.string.sp_unexpected_error);
            }
        }
    }

    /**
     * Status 1 and 2 both reset the path, enter mode and mic mode and complete saving. Status 1
     * also forwards the service's last error code as a category 1 command. Status 4 or 6 cancels
     * with argument 2, stores the returned status and falls through to the default handling.
     * Status 7 shows the stop progress dialog only when the recording time exceeds the popup
     * limit.
     */
    private void setMicMainMode() {
        switch (RecorderInfo.sServiceStatus) {
            case 1:
                IVRRecordServiceUtils.setFullPathName(null);
                IVRRecordServiceUtils.setEnterMode(mVRecorderPreferences.getEnterMode());
                IVRRecordServiceUtils.setMicMainMode(RecorderInfo.sbMicMainMode);
                mVRRecorderDialogs.completeSaving();
                RecorderInfo.sLastErrorCode = IVRRecordServiceUtils.getLastError();
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 1,
                        RecorderInfo.sLastErrorCode, 0);
                break;
            case 2:
                IVRRecordServiceUtils.setFullPathName(null);
                IVRRecordServiceUtils.setEnterMode(mVRecorderPreferences.getEnterMode());
                IVRRecordServiceUtils.setMicMainMode(RecorderInfo.sbMicMainMode);
                mVRRecorderDialogs.completeSaving();
                break;
            case 4:
            case 6:
                RecorderInfo.sServiceStatus = IVRRecordServiceUtils.cancel(
                            2);
                setDefaultMicMinMode();
                break;
            case 7:
                if (IVRRecordServiceUtils.getRecordingTime()
                        > VRConstants.SAVING_DIALOG_POPUP_LIMIT_TIME) {
                    mVRRecorderDialogs.popRecordingStopProgressDlg();
                }
                break;
            default:
                setDefaultMicMinMode();
                break;
        }
    }

    /**
     * Acts only when the service's enter mode differs from the preferences. It cancels with
     * argument 0 and stores the returned status. Only when that status is 2 are the preferred
     * enter mode and mic mode pushed to the service.
     */
    private void setDefaultMicMinMode() {
        if (enterMode != mVRecorderPreferences.getEnterMode()) {
            RecorderInfo.sServiceStatus = IVRRecordServiceUtils.cancel(
                        0);
            if (2 == RecorderInfo.sServiceStatus) {
                IVRRecordServiceUtils.setEnterMode(mVRecorderPreferences.getEnterMode());
                IVRRecordServiceUtils.setMicMainMode(RecorderInfo.sbMicMainMode);
            }
        }
    }
}
