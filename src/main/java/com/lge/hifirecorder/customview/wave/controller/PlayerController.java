/*
 * Controls playback through the static play-service helpers and keeps a PlayerProgressState and an
 * optional preview marker in step with it. The state holds positions both in milliseconds and in a
 * percent scale where 1000000 is the end; dividing by 1E06 gives the marker's fraction. init
 * supplies the marker, and with none set every method still drives the service and the state.
 * MRPlayerController reuses the marker and flag fields and overrides pause, stop, reset and
 * refresh to use a media editor instead.
 */
package com.lge.hifirecorder.customview.wave.controller;

import android.os.Handler;

import com.lge.hifirecorder.customview.wave.abslayer.IPreviewProgress;
import com.lge.hifirecorder.customview.wave.model.PlayerProgressState;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.utils.VRLog;

public class PlayerController {
    public Handler mCmdHandler = null;
    private PlayerProgressState mPlayerState = null;
    protected IPreviewProgress mPreviewProgress;
    /**
     * Latest marker position in the 1000000 scale, taken from the service or from the stored
     * state.
     */
    private double mCurrentPosition;
    /**
     * Set by MRPlayerController and passed through to the four-argument marker update.
     */
    protected boolean mIsMRPlayer = false;
    private static final String TAG = PlayerController.class.getSimpleName();

    public PlayerController(Handler cmdHandler, PlayerProgressState playerState) {
        this.mCmdHandler = cmdHandler;
        this.mPlayerState = playerState;
    }

    public void init(IPreviewProgress progress) {
        VRLog.i(TAG, "-- init() : START --");
        mPreviewProgress = progress;
    }

    /**
     * Chooses a start point in milliseconds: the saved progress if the service is already active,
     * the range start if the stored position is at the end, otherwise the saved progress.
     */
    public int startPlayer(boolean isPauseStatus) {
        VRLog.i(TAG, "-- startPlayer() --");
        int nRet;
        String filePath = VRGlobals.getFullPathName();
        int position = 0;
        // Without a path, or with an end at or before the start, position stays 0 and play is
        // requested from 0.
        if (filePath != null && mPlayerState.getEndPositionPercent() > mPlayerState.getStartPositionPercent()) {
            // An active service resumes from the saved milliseconds, and the marker is not
            // updated.
            if (IVRPlayServiceUtils.isPlayActive()) {
                nRet = IVRPlayServiceUtils.playToMills(filePath, (int) mPlayerState.getProgressPositionMills());
                return nRet;
            }

            // at the end of the range: restart from the start position
            if (mPlayerState.getCurrentPositionPercent() == 1000000) {
                position = (int) mPlayerState.getStartDurationMills();
                mPlayerState.setCurrentPositionPercent(mPlayerState.getStartPositionPercent());
                if (mPreviewProgress != null) {
                    mPreviewProgress.updatePreviewMarkerPos(false, mPlayerState.getStartPositionPercent() / 1E06);
                }
            } else {
                // Continues from the saved progress; for example, a stored 500000 places the
                // marker at 0.5.
                position = (int) mPlayerState.getProgressPositionMills();
                if (mPreviewProgress != null) {
                    mPreviewProgress.updatePreviewMarkerPos(false, mPlayerState.getCurrentPositionPercent() / 1E06);
                }
            }
        }
        nRet = IVRPlayServiceUtils.playToMills(filePath, position);
        return nRet;
    }

    /**
     * Same as startPlayer, except that an inactive service always restarts from the range start,
     * whatever the stored position is.
     */
    public int startAndSeekPreviewMarkerPlay() {
        int nRet;
        String filePath = VRGlobals.getFullPathName();
        int position = 0;
        if (filePath != null && mPlayerState.getEndPositionPercent() > mPlayerState.getStartPositionPercent()) {
            if (IVRPlayServiceUtils.isPlayActive()) {
                nRet = IVRPlayServiceUtils.playToMills(filePath, (int) mPlayerState.getProgressPositionMills());
                return nRet;
            }

            position = (int) mPlayerState.getStartDurationMills();
            mPlayerState.setCurrentPositionPercent(mPlayerState.getStartPositionPercent());
            if (mPreviewProgress != null) {
                mPreviewProgress.updatePreviewMarkerPos(false, mPlayerState.getStartPositionPercent() / 1E06);
            }
        }
        nRet = IVRPlayServiceUtils.playToMills(filePath, position);
        return nRet;
    }

    public void refreshPlayRange(boolean isSeeking) {
        // Service percent times 10000, so 42.5 gives 425000; zero or less counts as no reading,
        // and the stored position is used instead.
        double positionPercent = IVRPlayServiceUtils.positionPercent() * 10000.0;
        if (0.0f < positionPercent) {
            mCurrentPosition = positionPercent;
        } else {
            mCurrentPosition = mPlayerState.getCurrentPositionPercent();
        }
        VRLog.d(TAG, "mCurrentPosition = " + mCurrentPosition);
        // Only an active service moves the marker; the first argument is false while seeking and
        // true otherwise.
        if (IVRPlayServiceUtils.isPlayActive() && mPreviewProgress != null) {
            if (isSeeking) {
                mPreviewProgress.updatePreviewMarkerPos(false, isSeeking, mCurrentPosition, mIsMRPlayer);
            } else {
                mPreviewProgress.updatePreviewMarkerPos(true, isSeeking, mCurrentPosition, mIsMRPlayer);
            }

        }
    }

    /**
     * Clears local and shared progress without calling the service, and always returns 0.
     */
    public int resetPlayState() {
        mCurrentPosition = 0.0;
        mPlayerState.resetPlayerProgressState();
        if (mPreviewProgress != null) {
            mPreviewProgress.resetPreviewMarkerPos();
        }
        return 0;
    }

    public int stopPlayer() {
        int nRet;

        nRet = IVRPlayServiceUtils.stop(0);
        // The stored position returns to the range start while the marker goes to 0.0, and the
        // service's stop result is passed back.
        mPlayerState.setCurrentPositionPercent(mPlayerState.getStartPositionPercent());
        mPlayerState.setProgressPositionMills(mPlayerState.getStartDurationMills());
        if (mPreviewProgress != null) {
            mPreviewProgress.updatePreviewMarkerPos(false, 0.0);
        }
        return nRet;
    }

    public int pausePlayer() {

        int nRet;
        nRet = IVRPlayServiceUtils.pause();
        // The service percent divided by 100 gives the marker fraction; for example, 42.5 becomes
        // 0.425.
        if (mPreviewProgress != null) {
            mPreviewProgress.updatePreviewMarkerPos(false, IVRPlayServiceUtils.positionPercent() / 100.0);
        }
        return nRet;
    }

}
