/*
 * Drives playback through an IMRPreviewProgress editor instead of the play service, while reusing
 * the parent's preview-marker field and the shared PlayerProgressState. Positions in the state use
 * a scale where 1000000 is the whole range, so they are divided by 1E06 before they reach the
 * marker. setMediaEditorInstance must run before any start, pause, stop, reset, refresh or seek
 * call, because each of them dereferences the editor. Each int-returning method returns a fixed
 * code rather than a result from the editor.
 */
package com.lge.hifirecorder.customview.wave.controller;

import android.content.Context;
import android.os.Handler;

import com.lge.hifirecorder.customview.wave.abslayer.IMRPreviewProgress;
import com.lge.hifirecorder.customview.wave.model.PlayerProgressState;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.utils.VRLog;

public class MRPlayerController extends PlayerController {
    /**
     * Own reference to the same state object given to the parent constructor, because the parent's
     * field is private.
     */
    private PlayerProgressState mPlayerState = null;
    private IMRPreviewProgress mMRMediaEditorInstance;
    private double mCurrentPosition;
    public Handler mCmdHandler = null;
    private static final String TAG = MRPlayerController.class.getSimpleName();
    public Context mContext;

    public MRPlayerController(final Context context, Handler cmdHandler, PlayerProgressState playerState) {
        super(cmdHandler, playerState);
        // Lets the four-argument marker updates in refreshPlayRange pass true for this player.
        mIsMRPlayer = true;
        mContext = context;
        this.mCmdHandler = cmdHandler;
        this.mPlayerState = playerState;
    }

    public void setMediaEditorInstance(IMRPreviewProgress previewProgress) {
        mMRMediaEditorInstance = previewProgress;
    }

    /**
     * Overload that takes the caller's current player state; it does not override the parent's
     * one-argument startPlayer.
     */
    public int startPlayer(boolean isPauseStatus, int playerState) {
        VRLog.i(TAG, "-- startPlayer() --");
        String filePath = VRGlobals.getFullPathName();
        if (filePath != null && mPlayerState.getEndPositionPercent() > mPlayerState.getStartPositionPercent()) {
            // already paused or playing: continue from the current position
            if (playerState == 7 || playerState == 6) {
                mMRMediaEditorInstance.playMRPlayer();
                return 6;
            } else {
                // Rewinds the stored position to the range start; for example, a start of 250000
                // puts the marker at 0.25.
                mPlayerState.setCurrentPositionPercent(mPlayerState.getStartPositionPercent());
                if (mPreviewProgress != null) {
                    mPreviewProgress.updatePreviewMarkerPos(false, mPlayerState.getStartPositionPercent() / 1E06);
                }
            }
        }
        // Reached both after a rewind and when there is no path or the range is empty, in which
        // case the state is left untouched.
        mMRMediaEditorInstance.playMRPlayer();
        VRLog.i(TAG, "startPlayer VRConstants.MRPlayerResourceStatus.PLAYING");
        return 6;
    }

    @Override
    public int pausePlayer() {
        mMRMediaEditorInstance.pauseMRPlayer();
        // The editor's percent divided by 100 gives the marker fraction; for example, 42.5 becomes
        // 0.425.
        if (mPreviewProgress != null) {
            mPreviewProgress.updatePreviewMarkerPos(false, mMRMediaEditorInstance.getPositionPercent() / 100.0);
        }
        return 7;
    }

    @Override
    public int stopPlayer() {
        mMRMediaEditorInstance.stopMRPlayer(true);
        // Both the percent and the millisecond positions return to the range start, while the
        // marker itself goes to 0.0.
        mPlayerState.setCurrentPositionPercent(mPlayerState.getStartPositionPercent());
        mPlayerState.setProgressPositionMills(mPlayerState.getStartDurationMills());
        if (mPreviewProgress != null) {
            mPreviewProgress.updatePreviewMarkerPos(false, 0.0);
        }
        return 5;
    }

    @Override
    public int resetPlayState() {
        // Passes false to the editor, unlike stopPlayer's true, then clears local and shared
        // progress.
        mMRMediaEditorInstance.stopMRPlayer(false);
        mCurrentPosition = 0.0;
        mPlayerState.resetPlayerProgressState();
        if (mPreviewProgress != null) {
            mPreviewProgress.resetPreviewMarkerPos();
        }
        return 2;
    }

    @Override
    public void refreshPlayRange(boolean isSeeking) {
        // Editor percent times 10000 gives the 1000000 scale, so 42.5 becomes 425000; a zero or
        // negative reading falls back to the stored position.
        double positionPercent = mMRMediaEditorInstance.getPositionPercent() * 10000.0;
        if (0.0f < positionPercent) {
            mCurrentPosition = positionPercent;
        } else {
            mCurrentPosition = mPlayerState.getCurrentPositionPercent();
        }
        VRLog.d(TAG, "refreshPlayRange = mCurrentPosition = " + mCurrentPosition);
        // The marker moves only while the editor reports playing, and its first argument is true
        // only when not seeking.
        if (mMRMediaEditorInstance.isPlaying() && mPreviewProgress != null) {
            if (isSeeking) {
                mPreviewProgress.updatePreviewMarkerPos(false, isSeeking, mCurrentPosition, mIsMRPlayer);
            } else {
                mPreviewProgress.updatePreviewMarkerPos(true, isSeeking, mCurrentPosition, mIsMRPlayer);
            }
        }
    }

    public void seekIDR(long seekPoint, boolean isPlaying) {
        VRLog.d(TAG, "seekIDR = " + seekPoint);
        // Forwards the seek point without updating the shared state or the marker.
        mMRMediaEditorInstance.seekIDRMRPlayer(seekPoint);
    }
}
