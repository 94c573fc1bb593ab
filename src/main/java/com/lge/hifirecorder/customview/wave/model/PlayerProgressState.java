/*
 * Holds a playback range as both millionths of the file and milliseconds, plus the current
 * position in each unit. setPlayerProgressState derives every millisecond value from the duration
 * and the millionth positions; resetPlayerProgressState returns to the whole file with zero times.
 */
package com.lge.hifirecorder.customview.wave.model;

import com.lge.utils.VRLog;

public class PlayerProgressState {
    private static final String TAG = "PlayerProgressState";
    private long mStartDurationMills = 0;
    private long mEndDurationMills = 0;
    private long mProgressPositionMills = 0;
    private int mStartPositionPercent = 0;
    /**
     * Positions use a 0 to 1000000 scale, so this default end covers the whole file.
     */
    private int mEndPositionPercent = 1000000;
    private int mCurrentPositionPercent = 0;

    public long getStartDurationMills() {
        return mStartDurationMills;
    }

    public void setStartDurationMills(long startDurationMills) {
        mStartDurationMills = startDurationMills;
    }

    public long getEndDurationMills() {
        return mEndDurationMills;
    }

    public void setEndDurationMills(long endDurationMills) {
        mEndDurationMills = endDurationMills;
    }

    public long getProgressPositionMills() {
        return mProgressPositionMills;
    }

    public void setProgressPositionMills(long progressPositionsMills) {
        mProgressPositionMills = progressPositionsMills;
    }

    public int getStartPositionPercent() {
        return mStartPositionPercent;
    }

    public void setStartPositionPercent(int mStartPositionPercent) {
        this.mStartPositionPercent = mStartPositionPercent;
    }

    public int getEndPositionPercent() {
        return mEndPositionPercent;
    }

    public void setEndPositionPercent(int mEndPositionPercent) {
        this.mEndPositionPercent = mEndPositionPercent;
    }

    public int getCurrentPositionPercent() {
        return mCurrentPositionPercent;
    }

    public void setCurrentPositionPercent(int currentPercent) {
        this.mCurrentPositionPercent = currentPercent;
    }

    public void resetPlayerProgressState() {
        VRLog.i(TAG, "resetPlayerProgressState");
        this.mStartPositionPercent = 0;
        this.mEndPositionPercent = 1000000;
        this.mCurrentPositionPercent = 0;
        this.mProgressPositionMills = 0;
        this.mStartDurationMills = 0;
        this.mEndDurationMills = 0;
    }

    /**
     * Example: durationMills 60000, start 250000 and end 750000 give start 15000 ms and end 45000
     * ms. The int position is multiplied by a long, so the product is computed in long before
     * dividing.
     */
    public void setPlayerProgressState(long durationMills,
            int currentPositionPercent, int endPositionPercent) {
        VRLog.i(TAG, "setPlayerProgressState");
        this.mStartPositionPercent = currentPositionPercent;
        this.mEndPositionPercent = endPositionPercent;
        // The current and progress positions both begin at the range start.
        this.mCurrentPositionPercent = this.mStartPositionPercent;
        this.mStartDurationMills = (this.mStartPositionPercent * durationMills) / 1000000;
        this.mEndDurationMills = (this.mEndPositionPercent * durationMills) / 1000000;
        this.mProgressPositionMills = this.mStartDurationMills;

        // The end time is raised to at least 1000 ms; a 500 ms file with end 1000000 gives 500,
        // which becomes 1000.
        if (this.mEndDurationMills < 1000) {
            this.mEndDurationMills = 1000;
        }

    }
}
