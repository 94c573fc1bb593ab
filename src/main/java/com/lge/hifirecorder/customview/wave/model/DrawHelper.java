/*
 * Holds one ScreenInfo for each of the recorder, player and trimmer screens, and returns the one
 * that matches the play and trim flags set through setMode.
 */
package com.lge.hifirecorder.customview.wave.model;

public class DrawHelper {
	
	private boolean mTrimMode;
	private boolean mPlayMode;
	private ScreenInfo mRecorderScreenInfo;
	private ScreenInfo mPlayerScreenInfo;
	private ScreenInfo mTrimmerScreenInfo;

	public boolean isTrimMode() {
		return mTrimMode;
	}

	public void setTrimMode(boolean trimMode) {
		this.mTrimMode = trimMode;
	}


	public boolean isPlayMode() {
		return mPlayMode;
	}

	public void setPlayMode(boolean playMode) {
		this.mPlayMode = playMode;
	}

	public ScreenInfo getPlayerScreenInfo() {
		return mPlayerScreenInfo;
	}
	public ScreenInfo getTrimScreenInfo() {
		return mTrimmerScreenInfo;
	}
	
	/**
	 * Play mode wins when both flags are set; with neither set the recorder info is returned. The
	 * result is null if the chosen info was never set.
	 */
	public ScreenInfo getScreenInfo() {
		if (mPlayMode) {
			return getPlayerScreenInfo();
		} else if (mTrimMode) {
			return getTrimScreenInfo();
		}
		return mRecorderScreenInfo;
	}
	public void setRecorderScreenInfo(ScreenInfo mScreenInfo) {
		this. mRecorderScreenInfo = mScreenInfo;
	}
	public void setPlayerScreenInfo(ScreenInfo mScreenInfo) {
		this.mPlayerScreenInfo = mScreenInfo;
	}
	 public void setTrimmerScreenInfo(ScreenInfo mScreenInfo) {
		 this.mTrimmerScreenInfo = mScreenInfo;
	}
	public void setMode(boolean playmode, boolean trimMode) {
		setPlayMode(playmode);
		setTrimMode(trimMode);
	}

}
