/*
 * Receives MediaEditor info and error callbacks for the helper that created it and turns them into
 * state and command messages. It tracks the playback position and writes the shared status
 * PlayerInfo.sServiceStatus, which its own isPlaying reads. It posts messages to mCmdHandler and
 * manages audio focus for playback. setMRPlayerController must supply the handler and controller
 * before messages are sent or focus is lost. Seek callbacks reopen the helper's mSeekFinished gate
 * so play-time updates resume.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.lge.hifirecorder.customview.wave.controller.MRPlayerController;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.media.MediaEditor;
import com.lge.utils.VRLog;

public class VRMediaEditorListener implements MediaEditor.OnInfoListener, MediaEditor.OnErrorListener {
    private static final String TAG = "VRMediaEditorListener";
    private VRMediaEditorHelper mMediaEditorHelper;
    /**
     * Receives every command message; set through setMRPlayerController.
     */
    public Handler mCmdHandler;
    /**
     * Editor-reported time, updated by play-time (when the gate is open), seek-done, end and
     * setPosition.
     */
    private double mPlayerCurrentPosition = 0;
    private android.content.Context mContext = null;

    private AudioManager mAudioManager;
    public int mAudioItemID;
    public MRPlayerController mMRPlayerController;

    /**
     * On a full or transient loss while status says playing, pauses through the controller, stores
     * the returned status and drops focus; gain and duck are only logged.
     */
    public AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            VRLog.d(TAG, "onAudioFocusChange(" + focusChange + ")");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    VRLog.d(TAG, "AudioFocus AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    VRLog.d(TAG, "AudioFocus lost, pause mediaEditor");
                    if (isPlaying()) {
                        PlayerInfo.sServiceStatus = mMRPlayerController.pausePlayer();
                        VRMediaEditorListener.this.abandonAudioFocus();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    VRLog.d(TAG, "AudioFocus onAudioFocusLossTransientCanDuck");
                    break;
                default:
                    VRLog.e(TAG, "Unknown audio focus change code");
            }
        }
    };


    public VRMediaEditorListener(VRMediaEditorHelper mediaEditorHelper, android.content.Context context, int mAudioItemID) {
        mMediaEditorHelper = mediaEditorHelper;
        mContext = context;
        this.mAudioItemID = mAudioItemID;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onInfo(MediaEditor mediaEditor, int what, int extra) {

        switch (what) {
            // isPlaying treats status 6 or 7 as playing.
            case 201: // player start
                PlayerInfo.sServiceStatus = 6;
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_START()" + extra);
                break;
            case 102: // saving progress done
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PROGRESS_DONE()" + extra);

                saveEditedFile(extra);

                break;
            case 203: // player status change
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_STATUSCHANGE()" + extra);
                mediaEditorStatusChangeMessage(mediaEditor,extra);
                break;
            case 204: // play time update
                // While a seek is pending, updates are dropped, so the position keeps its last
                // value until a seek callback reopens the gate.
                if (mMediaEditorHelper.isSeekFinished()) {
                    mPlayerCurrentPosition = extra;
                }

                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_PLAYTIME()" + mPlayerCurrentPosition);

                break;
            case 202: // player end
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_END()" + extra);
                // End moves the position to the stored duration and then reuses the status handler
                // with 202, which sends the 4004 command.
                mPlayerCurrentPosition = PlayerInfo.sDurationMills;
                PlayerInfo.sServiceStatus = 2;
                mediaEditorStatusChangeMessage(mediaEditor, 202);
                break;
            case 205: // seek done
                // Seek done sets the position without checking the gate.
                mPlayerCurrentPosition = extra;
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_SEEK_DONE()" + extra);
                // A completed, ignored or failed seek allows time updates again.
                mMediaEditorHelper.seekFinished(true);
                break;
            case 206: // seek ignored
                mMediaEditorHelper.seekFinished(true);
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_SEEK_IGNORE()" + extra);
                break;
            case 207: // seek failed
                mMediaEditorHelper.seekFinished(true);
                VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_SEEK_FAIL()" + extra);
                break;
            default:
        }
    }

    /**
     * extra 0 means success: a preference chooses whether renameOutFile keeps the source, and the
     * 270 command follows. -1140 sends 272 with argument 1 and cancels, but only while a save is
     * in progress. Other values do nothing.
     */
    private void saveEditedFile(int extra) {
        if (extra == 0) {
            if(VRSettingsUtils.getPref(mContext,"studio_original_preference") ) {
                mMediaEditorHelper.renameOutFile(true);
            } else {
                mMediaEditorHelper.renameOutFile(false);
            }

            VRHandlerUtils.sendCommandMsg(mCmdHandler,257,270,0);
        } else if (-1140 == extra) {
            VRLog.e(TAG, "onError(MEDIA_EDITOR_ERROR_WRITER, " + extra + ")");

            if (VRStatus.isSavingEditorFile()) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler,257,272,1);
                mMediaEditorHelper.cancel();
            }
        }
    }

    private void mediaEditorStatusChangeMessage(MediaEditor mediaEditor, int extra) {
        if (1001 == extra) {
            // Two delayed commands; the second also carries the refresh interval as its argument.
            VRHandlerUtils.sendCommandMsg(mCmdHandler,4,4001,0,VRConstants.PLAY_REFRESH_INTERVAL);
            VRHandlerUtils.sendCommandMsg(mCmdHandler,4,4003,VRConstants.PLAY_REFRESH_INTERVAL,VRConstants.PLAY_REFRESH_INTERVAL);
        } else if (1002 == extra) {
            VRLog.i(TAG, "MEDIA_EDITOR_INFO_PLAYER_STATUSCHANGE() mediaEditor.isPlaying() " + mMediaEditorHelper.isPlaying());
            // The log shows the editor's state, but the branch uses the status-based isPlaying and
            // excludes status 5.
            if ((!isPlaying()) && (PlayerInfo.sServiceStatus != 5)) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler,4,4004,0);
            } else {
                VRHandlerUtils.sendCommandMsg(mCmdHandler,4,4001,0);
            }
        } else if (202 == extra) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler,4,4004,0);
        }
    }

    public void setMRPlayerController(MRPlayerController mMRPlayerController, Handler mCmdHandler) {
        this.mMRPlayerController = mMRPlayerController;
        this.mCmdHandler = mCmdHandler;
    }

    public double getPosition() {
        return mPlayerCurrentPosition;
    }

    public boolean isPlaying() {
        // Decided only by the shared status, not by querying the editor.
        if (PlayerInfo.sServiceStatus == 6 || PlayerInfo.sServiceStatus == 7) {
            return true;
        }
        return false;
    }


    public int requestAudioFocus() {
        // Requests full gain on the music stream; the helper plays only when this returns granted.
        return mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public int abandonAudioFocus() {
        // -1 means no focus request was abandoned.
        if (mAudioManager != null && mAudioFocusListener != null) {
            return mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        return -1;
    }

    public void setPosition(int currentPosition) {
        mPlayerCurrentPosition = (double) currentPosition;

    }

    @Override
    public void onError(MediaEditor mediaEditor, int type, int status) {
        switch (type) {
            // Only a server death sends a command (271); other error types are just logged.
            case 100: // media server died
                VRLog.e(TAG, "onError(MEDIA_EDITOR_ERROR_SERVER_DIED, " + status + ")");
                VRHandlerUtils.sendCommandMsg(mCmdHandler,257,271,0);
                break;
            default:
                VRLog.e(TAG, "onError(DEFAULT, " + status + ")");
        }
    }

    public void dismissSavingPopUp() {
        // Sends 272 with argument 0, while the writer-error path sends 1.
        VRHandlerUtils.sendCommandMsg(mCmdHandler,257,272,0);
    }
}
