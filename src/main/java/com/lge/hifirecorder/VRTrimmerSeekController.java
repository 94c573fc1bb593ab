/*
 * Drives preview playback of the selected trim range through the static play-service helpers,
 * keeping the range player's stored positions and the preview marker in step with playback.
 * startPlayTrimRange starts or resumes playback and posts command 263 on the handler. Each
 * refreshPlayRange call moves the marker and cancels pending 263 messages. It then re-posts one
 * while audio is playing and time remains, or stops playback and posts command 7 once the range
 * end is reached. init must supply the preview progress view before any method that moves the
 * marker.
 */
package com.lge.hifirecorder;

import android.os.Handler;

import com.lge.hifirecorder.customview.wave.abslayer.IPreviewProgress;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.utils.VRLog;

public class VRTrimmerSeekController{
	private static final String TAG = "VRTrimmerSeekController";
	private VRTrimRangePlayerStates mVRTrimRangePlayer = null;
	private IPreviewProgress mPreviewProgress;
	private Handler mCmdHandler = null;
	private double mCurrentPosition;
	public VRTrimmerSeekController(Handler cmdHandler, VRTrimRangePlayerStates tRP){
		this.mCmdHandler = cmdHandler;
		this.mVRTrimRangePlayer = tRP;
	}

	public void init(IPreviewProgress pp){
		VRLog.i(TAG,"-- init() : START --");
		mPreviewProgress = pp;
	}

	/**
	 * Play music in trim ranges
	 */
	public void startPlayTrimRange(boolean isRefreshNeeded) {
		VRLog.i(TAG, "-- startPlayTrimRange() --");

		String fullPathName = IVRPlayServiceUtils.getFullPathName();
		// Nothing plays without a loaded file, or when the end point is at or before the start,
		// which also covers an empty range.
		if (fullPathName == null
				|| mVRTrimRangePlayer.getEndPositionPercent() <= mVRTrimRangePlayer
						.getStartPositionPercent()) {
			return;
		}

		/*
		 * Reset the enter mode to preview, if it is required
		 */
		if (isRefreshNeeded) {
			IVRPlayServiceUtils.setEnterMode(6);
		}

		// While play is active, playback continues from the stored progress position; otherwise
		// the position and marker are reset to the range start and playback begins there.
		if (IVRPlayServiceUtils.isPlayActive()) {
			IVRPlayServiceUtils.playToMills(fullPathName,
					(int) mVRTrimRangePlayer.getProgressPositionMills());
		} else {
			mVRTrimRangePlayer.setCurrentPositionPercent(mVRTrimRangePlayer
					.getStartPositionPercent());
			// Dividing by 1000000 maps the stored position onto the marker's scale, so a start of
			// 250000 places the marker at 0.25.
			mPreviewProgress.updatePreviewMarkerPos(mVRTrimRangePlayer
					.getStartPositionPercent() / 1000000.0D);
			IVRPlayServiceUtils.playToMills(fullPathName,
					(int) mVRTrimRangePlayer.getStartDurationMills());
		}
		if (mCmdHandler != null) {
			mCmdHandler.sendEmptyMessage(263);
		}
	}

	/**
	 * Set the current position, if it is played to trim range
	 */
	public void refreshPlayRange() {
		// Scaling by 10000 brings the service's reading into the range player's units, for example
		// 25.0 becomes 250000, which the marker update below divides back to 0.25; a zero or
		// negative reading falls back to the stored position.
		double positionPercent = IVRPlayServiceUtils.positionPercent() * 10000.0d;
		if (0.0 < positionPercent) {
			mCurrentPosition = positionPercent;
		} else {
			mCurrentPosition = mVRTrimRangePlayer
					.getCurrentPositionPercent();
		}

		VRLog.d(TAG, (new StringBuilder("mCurrentPosition = ")).append(
				mCurrentPosition).toString());

		/*
		 * To drag marker, in case of not touching and current position
		 * percentage is greater than selected position
		 */
		if (IVRPlayServiceUtils.isPlayActive()
				&& !mPreviewProgress.isPreviewMarkerDragging()
				&& mCurrentPosition > mPreviewProgress
						.getPreviewSelectedProgressValue()) {
			mPreviewProgress.updatePreviewMarkerPos(mCurrentPosition / 1000000.0d);
		}

		// Any pending 263 is removed before the next one is posted, so at most one such message
		// from this path waits in the queue.
		mCmdHandler
				.removeMessages(263);

		// With an end of 10000 and a position of 9500, 500 remains and refreshing goes on; at a
		// position of 10000 or more the value is zero or negative and the range ends.
		int nRemainTime = (int) (mVRTrimRangePlayer.getEndDurationMills() - IVRPlayServiceUtils
				.position());

		VRLog.d(TAG, (new StringBuilder("IVRPlayServiceUtils.position() = "))
				.append(IVRPlayServiceUtils.position())
				.append("\n nRemainTime = ").append(nRemainTime).toString());

		if (nRemainTime > 0) {
			// The next refresh is queued only while actually playing, so once playback pauses the
			// refresh loop stops re-posting itself.
			if (IVRPlayServiceUtils.isPlaying()) {
				mCmdHandler
						.sendEmptyMessageDelayed(
								263, 0L);
			}
		} else {
			/*
			 * End of the trim range has been reached
			 */
			stopPlayTrimRange();
			mCmdHandler.sendEmptyMessage(7);
		}

	}

	/**
	 * Reset playing state and data of trim range
	 */
	public void resetPlayState() {
		mCurrentPosition = 0.0;
		mVRTrimRangePlayer.resetTrimRangePlayState();
		mPreviewProgress.resetPreviewMarkerPos();
	}

	/**
	 * Stop playing the trim range
	 */
	public void stopPlayTrimRange() {
		// Besides stopping playback, this rewinds both stored positions to the range start and
		// returns the marker to zero.
		IVRPlayServiceUtils.stop(0);
		mVRTrimRangePlayer.setCurrentPositionPercent(mVRTrimRangePlayer
				.getStartPositionPercent());
		mVRTrimRangePlayer.setProgressPositionMills(mVRTrimRangePlayer
				.getStartDurationMills());
		mPreviewProgress.updatePreviewMarkerPos(0.0);

		if (mCmdHandler != null) {
			mCmdHandler.removeMessages(263);
		}
	}

	/**
	 * Pause playing the trim range
	 */
	public void pausePlayTrimRange() {
		IVRPlayServiceUtils.pause();
		mPreviewProgress
				.updatePreviewMarkerPos(IVRPlayServiceUtils.positionPercent() / 100);

		if (mCmdHandler != null) {
			mCmdHandler.removeMessages(263);
		}
	}
}
