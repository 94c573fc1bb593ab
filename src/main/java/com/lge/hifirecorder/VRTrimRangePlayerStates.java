/*
 * Holds the trim range and playback position of the trim player in two forms: positions on a
 * 0–1,000,000 scale, and the matching times in milliseconds. setTrimRangePlayState derives both
 * millisecond bounds from a total duration and puts the playhead at the start.
 * resetTrimRangePlayState returns the range to the full track. The available trim time is stored
 * separately and is not touched by either method.
 */
package com.lge.hifirecorder;

import com.lge.hifirecorder.customview.wave.abslayer.ITrimPlayerProgressState;
import com.lge.utils.VRLog;

public class VRTrimRangePlayerStates implements ITrimPlayerProgressState {

    private static final String TAG = "VRTrimRangePlayerStates";

    private long mStartDurationMills = 0;
    private long mEndDurationMills = 0;
    private long mProgressPositionMills = 0;

    private int mStartPositionPercent = 0;
    /**
     * Positions use a 0–1,000,000 scale, where 1,000,000 is the end of the track, so the default
     * range covers the whole track.
     */
    private int mEndPositionPercent = 1000000;
    private int mCurrentPositionPercent = 0;
    private long mTrimAvailableTime = 0;

    public VRTrimRangePlayerStates() {
    }

    public long getStartDurationMills() {
        return this.mStartDurationMills;
    }

    public void setStartDurationMills(long startDurationMills) {
        this.mStartDurationMills = startDurationMills;
    }

    public long getEndDurationMills() {
        return this.mEndDurationMills;
    }

    public void setEndDurationMills(long endDurationMills) {
        this.mEndDurationMills = endDurationMills;
    }

    public long getProgressPositionMills() {
        return mProgressPositionMills;
    }

    public void setProgressPositionMills(long progressPositionMills) {
        this.mProgressPositionMills = progressPositionMills;
    }

    public int getStartPositionPercent() {
        return mStartPositionPercent;
    }

    public void setStartPositionPercent(int startPositionPercent) {
        this.mStartPositionPercent = startPositionPercent;
    }

    public int getEndPositionPercent() {
        return mEndPositionPercent;
    }

    public void setEndPositionPercent(int endPositionPercent) {
        this.mEndPositionPercent = endPositionPercent;
    }

    public int getCurrentPositionPercent() {
        return mCurrentPositionPercent;
    }

    public void setCurrentPositionPercent(int currentPositionPercent) {
        this.mCurrentPositionPercent = currentPositionPercent;
    }

    /**
     * mTrimAvailableTime is intentionally left unchanged here.
     */
    public void resetTrimRangePlayState() {
        VRLog.i(TAG, "reset player states");
        mStartPositionPercent = 0;
        mEndPositionPercent = 1000000;
        mCurrentPositionPercent = 0;
        mProgressPositionMills = 0;

        mStartDurationMills = 0;
        mEndDurationMills = 0;
    }

    public void setTrimRangePlayState(long totalDurationMills, int startPositionPercent,
            int endPositionPercent) {
        VRLog.i(TAG, "set player states");
        this.mStartPositionPercent = startPositionPercent;
        this.mEndPositionPercent = endPositionPercent;

        mCurrentPositionPercent = mStartPositionPercent;
        // Example: with a total of 200,000 ms and a start of 250,000, the result is 50,000 ms. The
        // int is promoted to long before multiplying, so long tracks do not overflow int.
        mStartDurationMills = (mStartPositionPercent * totalDurationMills)
                / 1000000L;
        mEndDurationMills = (mEndPositionPercent * totalDurationMills)
                / 1000000L;
        mProgressPositionMills = mStartDurationMills;

        // The end time is raised to at least 1 s. For example, a 500 ms track with the end at
        // 1,000,000 gets an end of 1,000 ms, not 500 ms.
        if (mEndDurationMills < 1000L) {
            this.mEndDurationMills = 1000L;
        }
    }

    public long getTrimAvailableTime() {
        return mTrimAvailableTime;
    }

    public void setTrimAvailableTime(long trimAvailableTime) {
        this.mTrimAvailableTime = trimAvailableTime;
    }
}
