/*
 * Handles a service error by storing the error code, tearing down whichever recorder or player the
 * current service status implies, and reporting the new status through the command handler.
 * initVRServiceErrorHandler must run first, because the teardown helpers use the audio manager and
 * context it sets. The status switch picks the helper. Afterwards the status is forced to 2 and
 * two command messages go out, one before and one after that change.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.os.Handler;

import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRIntentUtils;
import com.lge.utils.VRLog;

import java.io.File;

public class VRServiceErrorHandler {
    private static final String TAG = "VRServiceErrorHandler";

    private Context mContext;
    private Handler mCmdHandler;
    private VRServiceAudioManager mVRServiceAudioManager;
    public void initVRServiceErrorHandler(Context context, Handler cmdHandler,
            VRServiceAudioManager audioManager) {
        mContext = context;
        mVRServiceAudioManager = audioManager;
        mCmdHandler = cmdHandler;
    }

    /**
     * Broadcasts that recording finished, deletes the partial file named by sFullPathName, and
     * turns silent mode off. It then stops the recorder. Stop failures are logged, and release
     * still runs because it sits outside the try.
     */
    private void onRecordPause() {
        VRIntentUtils.broadcastRecordingFinish(mContext);

        if (ServiceInfo.sFullPathName != null && ServiceInfo.sFullPathName.length() > 0) {
            File file = new File(ServiceInfo.sFullPathName);
            if (file.delete() == true) {
                VRLog.d(TAG, "file delete = " + file.getAbsolutePath());
            }
        }

        mVRServiceAudioManager.setSilentMode(false);
        if (ServiceInfo.sRecorder != null) {
            try {
                ServiceInfo.sRecorder.stop();
            } catch (IllegalStateException e) {
                VRLog.e(TAG, "IllegalStateException) MediaRecorderEx stop()");
            } catch (RuntimeException e) {
                VRLog.e(TAG, "RuntimeException) MediaRecorderEx stop()");
            }
            ServiceInfo.sRecorder.release();
            ServiceInfo.sRecorder = null;
        }
    }

    /**
     * Also sends the recording-finish broadcast before stopping the player. An
     * IllegalStateException from stop is logged, and release still follows.
     */
    private void onPlayPause() {
        VRIntentUtils.broadcastRecordingFinish(mContext);

        if (ServiceInfo.sPlayer != null) {
            try {
                ServiceInfo.sPlayer.stop();
            } catch (IllegalStateException e) {
                VRLog.e(TAG, "IllegalStateException) MediaPlayer stop()");
            }
            ServiceInfo.sPlayer.release();
            ServiceInfo.sPlayer = null;
        }
    }

    /**
     * The file is deleted and silent mode is cleared only when a recorder exists. The finally
     * blocks release and null each object even if reset throws.
     */
    private void onIdle() {
        if (ServiceInfo.sRecorder != null) {
            if (ServiceInfo.sFullPathName != null && ServiceInfo.sFullPathName.length() > 0) {
                File file = new File(ServiceInfo.sFullPathName);
                if (file.delete() == true) {
                    VRLog.d(TAG, "file delete = " + file.getAbsolutePath());
                }
            }

            mVRServiceAudioManager.setSilentMode(false);
            try {
                ServiceInfo.sRecorder.reset();
            } catch (IllegalStateException e) {
                VRLog.e(TAG, "IllegalStateException) MediaRecorderEx reset()");
            } finally {
                ServiceInfo.sRecorder.release();
                ServiceInfo.sRecorder = null;
            }
        }

        if (ServiceInfo.sPlayer != null) {
            try {
                ServiceInfo.sPlayer.reset();
            } catch (IllegalStateException e) {
                VRLog.e(TAG, "IllegalStateException) MediaPlayer reset()");
            } finally {
                ServiceInfo.sPlayer.release();
                ServiceInfo.sPlayer = null;
            }
        }
    }



    /**
     * The release-in-progress flag is set before teardown and is not reset here. Statuses other
     * than 2 to 6 skip teardown. For example, status 3 runs onRecordPause, sends a message with 1,
     * sets status 2, and then sends a message with 2.
     */
    public void setError(int err) {
        VRLog.e(TAG, "setError(" + err + ")");

        ServiceInfo.sLastErrorCode = err;
        ServiceInfo.sRecorderReleaseProgress = true;
        switch (ServiceInfo.sServiceStatus) {
            case 2:
                onIdle();
                break;
            case 3:
            case 5:
                onRecordPause();
                break;
            case 4:
            case 6:
                onPlayPause();
                break;
        }
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                7001, 1);
        ServiceInfo.sServiceStatus = 2;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                7001, ServiceInfo.sServiceStatus);
    }
}
