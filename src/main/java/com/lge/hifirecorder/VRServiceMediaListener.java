/*
 * Turns MediaPlayer, MediaRecorder and audio-focus callbacks into numbered command messages on the
 * handler passed to the constructor, plus direct calls to the notification, error and audio
 * managers it is given. Decisions read the shared static ServiceInfo.sServiceStatus, where 3 and 5
 * are the recording states and 4 is playback, together with RecorderInfo.sRecordingMode. Two flags
 * carry state from one callback to a later one: mPausedByTransientLossOfFocus marks playback
 * paused by a focus loss, and mIsAlarmOn lets one focus loss during recording pass without
 * stopping. The public listener fields act only once their owner registers them on a player,
 * recorder or audio manager.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRCarrier;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.utils.VRLog;

public class VRServiceMediaListener {

    private static final String TAG = "VRServiceMediaListener";

    /**
     * Set when playback is paused by a focus loss; a later AUDIOFOCUS_GAIN in status 6 only clears
     * it and sends no resume command.
     */
    private boolean mPausedByTransientLossOfFocus = false;
    /**
     * Set from outside through setAlarmOn; the next full or transient focus loss during recording
     * consumes it and leaves recording running.
     */
    private boolean mIsAlarmOn = false;
    private Context mContext;

    /**
     * True after an AUDIOFOCUS_GAIN callback and false after a full or transient loss;
     * requestAudioFocus reads it to skip a request and then clears it.
     */
    private boolean mIsAudioFocusGain = false;

    private VRServiceNotiManager mVRServiceNotiManager;
    private VRServiceAudioManager mVRServiceAudioManager;
    private VRServiceErrorHandler mVRServiceErrorHandler;

    private Handler mCmdHandler;

    public VRServiceMediaListener(Context context, Handler svcHandler,
            VRServiceNotiManager vrServiceNotiManager, VRServiceAudioManager vrServiceAudioManager,
            VRServiceErrorHandler vrServiceErrorHandler) {

        mContext = context;
        mCmdHandler = svcHandler;
        mVRServiceErrorHandler = vrServiceErrorHandler;
        mVRServiceAudioManager = vrServiceAudioManager;
        mVRServiceNotiManager = vrServiceNotiManager;
    }

    public MediaPlayer.OnCompletionListener mOnCompletionListener =
            new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            VRLog.i(TAG, "<OnCompletionListener> onCompletion()");
            // Sends command 257 with argument 4 and an explicit zero delay, then command 7 with
            // argument 7003.
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 4, 0, 0L);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7003, 0);
        }
    };

    public MediaRecorder.OnErrorListener mMediaRecorderOnErrorListener =  new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            VRLog.i(TAG, "MediaRecorder onError(" + what + ", " + extra + ")");
            // The foreground notification is removed before the error is recorded, so the error
            // path never leaves the ongoing notification up.
            mVRServiceNotiManager.stopVRForeground();
            mVRServiceErrorHandler.setError(1002);
        }
    };

    public MediaPlayer.OnErrorListener mOnErrorListener =  new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VRLog.i(TAG, "<onErrorListener> onError()");

            mVRServiceNotiManager.stopVRForeground();

            // An extra of -1007 maps to error 1004; any other extra, including zero, maps to 1003.
            if (-1007 == extra) {
                mVRServiceErrorHandler.setError(1004);
            } else {
                mVRServiceErrorHandler.setError(1003);
            }
            // Returning false tells MediaPlayer the error was not handled, so it then calls the
            // player's completion listener; if that is mOnCompletionListener, its completion
            // commands also run.
            return false;
        }

    };

    public MediaRecorder.OnInfoListener mOnInfoListener =  new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            VRLog.d(TAG, "onInfo(mr, " + what + ", " + extra + ")");
            switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                VRLog.i(TAG, "<OnInfoListener> MEDIA_RECORDER_INFO: " + what);
                // Hitting either the duration or the file-size limit sends the same command 257
                // with argument 7.
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
                break;

            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING:
                VRLog.i(TAG, "MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING / extra = " + extra);
                // Looping starts only when not entered in attach mode and the recording mode is 0;
                // in any other case the warning is only logged.
                if (VRCheckUtils.isNotAttachMode(ServiceInfo.sEnterMode) &&
                        RecorderInfo.sRecordingMode == 0) {
                    VRLog.i(TAG, "Looping started / extra = " + extra);
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 16, 5);
                }

                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED:
                VRLog.i(TAG, "MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED / extra = " + extra);
                // Command 267 is sent for every new output file, before and whatever the toast
                // choice.
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 267, 0, 0);
                // Show the looping toast that matches the extra value
                if (extra == 0) {
                    // The toast command goes out with a 100 ms delay; an extra other than 0 or 1
                    // sends no toast.
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 10,
                            R.string.sp_looping_toast, 100L);
                } else if (extra == 1) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 10,
                            R.string.sp_looping_toast_duration, 100L);
                }
                break;

            // For the monotonic time support
            case 899:
                VRLog.i(TAG, "LGE_MEDIA_RECORDER_INFO_INITIAL_MONOTONIC_TIME_MS / extra = " + extra);
                // The extra of info code 899 is stored in the shared static field, overwriting any
                // value from an earlier recording.
                VRConstants.sEditorModeMediaRecordingIntial = extra;
                break;
            default:
                VRLog.i(TAG, "MediaRecorder info what " + what + " extra = " + extra);
                break;
            }
        }

    };

    public AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            VRLog.d(TAG, "onAudioFocusChange(" + focusChange + ")");

            switch (focusChange) {
            // A duckable loss has its own handler; the full and transient losses below share one
            // handler.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                onAudioFocusLossTransientCanDuck();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                onAudioFocusLossTransient();
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                mIsAudioFocusGain = true;

                // In status 6 with the flag set, the gain only clears the flag, so playback stays
                // paused until another command resumes it.
                if ((ServiceInfo.sServiceStatus == 6)
                        && mPausedByTransientLossOfFocus) {
                    mPausedByTransientLossOfFocus = false;
                } else if (ServiceInfo.sServiceStatus == 4 /* playing */) {
                    // Commands 261 and 262 form a pair with the duckable-loss handler, which
                    // removes 262 and sends 261; each side removes the other's pending message so
                    // a queued one cannot undo the newer focus state.
                    mCmdHandler.removeMessages(261);
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0);
                }
                break;

            default:
                VRLog.e(TAG, "Unknown audio focus change code");
            }
        }
    };

    /**
     * Handles full and transient focus loss. Recording reacts by call state: an ongoing call
     * status of 2 stops it; a pending alarm flag is consumed and recording continues; with no
     * call, no video call and audio mode not 1 it stops and resets the microphone; during a call
     * with recording mode 1 it resets the microphone and sends 257 with 5.
     */
    private void onAudioFocusLossTransient() {
        mIsAudioFocusGain = false;
        switch (ServiceInfo.sServiceStatus) {
        case 3: // recording
        case 5: // recording paused
            int callStatus = VRSpecialCarrier.getCallStatus(mContext);
            int vtCallState = VRCarrier.getVTCallState();
            VRLog.d(TAG, "VRSpecialCarrier.getCallStatus() = " + callStatus);
            VRLog.d(TAG, "VRStatus.getVTCallState() = " + vtCallState);
            VRLog.d(TAG, "mVRServiceAudioManager.getMode() = " + mVRServiceAudioManager.getMode());
            VRLog.d(TAG, "mIsAlarmOn() ?  = " + mIsAlarmOn);
            // Call status 2 is checked before the alarm flag, so it stops recording even when
            // mIsAlarmOn is set.
            if (2 == callStatus) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, 8);
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
            } else if (mIsAlarmOn) {
                mIsAlarmOn = false;
            } else if (1 != callStatus && 101 != vtCallState
                    && 1 != mVRServiceAudioManager.getMode()) {
                VRLog.d(TAG, "stopping recording due to focus loss due to alarm flag ");
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, 8);
                handleBackGroundMicmode();
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
            } else if ((1 == callStatus || 101 == vtCallState)
                    && RecorderInfo.sRecordingMode == 1) {
                handleBackGroundMicmode();
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, 8);
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 5, 5);
            }
            break;
        case 4: // playing
            // The flag is set before the pause command so a later AUDIOFOCUS_GAIN in status 6
            // finds it.
            mPausedByTransientLossOfFocus = true;
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 8, 0);
            break;
        default:
        }
    }

    /**
     * Handles a duckable focus loss. Recording is left alone during a voice call (call status 1)
     * or video call (state 101), and otherwise stops only when the isAmEnabled check is false;
     * playback sends command 261 after removing any pending 262.
     */
    private void onAudioFocusLossTransientCanDuck() {
        switch (ServiceInfo.sServiceStatus) {
        case 3: // recording
        case 5: // recording paused
            int callStatus = VRSpecialCarrier.getCallStatus(mContext);
            int vtCallState = VRCarrier.getVTCallState();
            VRLog.d(TAG, "VRSpecialCarrier.getCallStatus() = " + callStatus);
            VRLog.d(TAG, "VRStatus.getVTCallState() = " + vtCallState);

            // The break leaves the switch, so neither the stop command nor the active-mode check
            // runs during a call.
            if (1 == callStatus || 101 == vtCallState) {
                break;
            }
            // Support Active Mode
            if (!VRAccessUtils.isAmEnabled(mContext)) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
            }
            break;
        case 4: // playing
            mCmdHandler.removeMessages(262);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 261, 0, 0);
            break;
        default:
        }
    }

    /**
     * Requests STREAM_MUSIC focus with AUDIOFOCUS_GAIN only if no gain was seen since the last
     * call. The flag is cleared either way, so the next call requests again unless a GAIN callback
     * arrives in between.
     */
    public void requestAudioFocus() {
        if (!mIsAudioFocusGain) {
            mVRServiceAudioManager.requestAudioFocus(mAudioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        mIsAudioFocusGain = false;
    }

    public void setPausedByTransientLossOfFocus(boolean mPausedByTransientLossOfFocus) {
        this.mPausedByTransientLossOfFocus = mPausedByTransientLossOfFocus;
    }

    public void setAlarmOn(boolean mIsAlarmOn) {
        this.mIsAlarmOn = mIsAlarmOn;
    }

    /**
     * Both audio parameters are set only when the audio manager exists and hi-fi recording is
     * supported; otherwise the call does nothing.
     */
    private void handleBackGroundMicmode() {
        if (mVRServiceAudioManager != null && VRConfig.sSupportHifiRecording) {
            mVRServiceAudioManager
                    .setParameters("hifi-select-mic=0");
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=360");
        }
    }
}
