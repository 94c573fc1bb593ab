/*
 * Stores the measurements of one wave screen: its size, item and cell widths, density and the
 * vertical lines the wave is drawn between. Callers set width, height and item length and mark
 * initial setup as done, then call setHelperDimensions to derive the timeline count, marker limit
 * and the three baselines from them and from dimension resources. Every other value is set and
 * read as is.
 */
package com.lge.hifirecorder.customview.wave.model;

import android.content.Context;

import com.lge.hifirecorder.R;

public class ScreenInfo {
    private float mScreenWidth;
    private float mScreenHeight;
    private float mCellWidth;
    private float mItemLength;
    private float mBaselineHeight;
    private float mDownBaseLineHeight;
    private float mDensity;
    private float mMiddleBaseLineHeight;
    private float mWaveScreenHeight;
    private float mDrawMarkerLimit;
    private int mTimeLineViewCount;
    private float mTotalTimeLineLength;
    private int mNotificationRepeatFactor;
    /**
     * Gates setHelperDimensions; until it is true no derived value is computed.
     */
    private boolean mIntialSetupDone = false;


    public float getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(float screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public float getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(float screenHeight) {
        this.mScreenHeight = screenHeight;
    }

    public float getCellWidth() {
        return mCellWidth;
    }

    public void setCellWidth(float cellWidth) {
        this.mCellWidth = cellWidth;
    }

    public float getItemLength() {
        return mItemLength;
    }

    public void setItemLength(float itemLength) {
        this.mItemLength = itemLength;
    }
    
    public float getBaselineHeight() {
        return mBaselineHeight;
    }

    public void setBaselineHeight(float baselineHeight) {
        this.mBaselineHeight = baselineHeight;
    }

    public float getDensity() {
        return mDensity;
    }

    public void setDensity(float density) {
        this.mDensity = density;
    }

    public void setDownBaseLineHeight(float downbaseLine) {
        mDownBaseLineHeight = downbaseLine;
    }


    public float getDownBaseLineHeight() {
        return mDownBaseLineHeight;
    }

    public float getMiddleBaseLineHeight() {
        return mMiddleBaseLineHeight;
    }

    public void setMiddleBaseLineHeight(float middleBaseLineHeight) {
        mMiddleBaseLineHeight = middleBaseLineHeight;
    }

    /**
     * setHelperDimensions passes half the screen width here.
     */
    public void setDrawMarkerLimit(float screenwidth) {
        mDrawMarkerLimit = screenwidth;
    }

    public float getDrawMarkerLimit() {
        return mDrawMarkerLimit;
    }

    public void setScreenWidthHeight(float screenwidth, float screenHeight) {
        mScreenWidth = screenwidth;
        mScreenHeight = screenHeight;
    }

    /**
     * Does nothing before initial setup is done. The screen width, height and item length must be
     * set first because every derived value comes from them.
     */
    public void setHelperDimensions(Context context, boolean isPlayMode) {
        if (isIntialSetupDone()) {
            // Truncated count of whole items: width 1080 and item length 120 give 9. A zero item
            // length makes the float division infinite or NaN, which the int cast turns into
            // Integer.MAX_VALUE or 0.
            setTimeLineViewDisplayCount((int) (getScreenWidth() / getItemLength()));
            setDrawMarkerLimit(getScreenWidth() / 2f);
            if (isPlayMode) {
                // In play mode the top margin is added to the upper line and taken off the lower
                // line, so both move inward.
                setBaselineHeight(context.getResources().getDimensionPixelSize(R.dimen.wave_baseline_height)
                        + context.getResources().getDimensionPixelSize(R.dimen.player_wave_margin_top));
                setDownBaseLineHeight(getScreenHeight()
                        -context.getResources().getDimensionPixelSize(R.dimen.player_wave_margin_top)
                        - context.getResources().getDimensionPixelSize(R.dimen.wave_downline_player_height));
            } else {
                setBaselineHeight(context.getResources().getDimensionPixelSize(R.dimen.wave_baseline_height));
                setDownBaseLineHeight(getScreenHeight()
                        - context.getResources().getDimensionPixelSize(R.dimen.wave_downline_height));
            }
            setMiddleBaseLineHeight((getDownBaseLineHeight() + getBaselineHeight()) / 2f);
            setWaveScreenHeight(getScreenHeight() - (getDownBaseLineHeight() - getBaselineHeight()));
        }
    }

    public boolean isIntialSetupDone() {
        return mIntialSetupDone;
    }

    public void setIntialSetupDone(boolean intialSetupDone) {
        mIntialSetupDone = intialSetupDone;
    }

    public float getWaveScreenHeight() {
        return mWaveScreenHeight;
    }

    public void setWaveScreenHeight(float waveScreenHeight) {
        mWaveScreenHeight = waveScreenHeight;
    }

    public int getTimeLineViewDisplayCount() {
        return mTimeLineViewCount;
    }

    public void setTimeLineViewDisplayCount(int timeLineViewCount) {
        mTimeLineViewCount = timeLineViewCount;
    }

    public void setTotalTimeLineLength(float length) {
        mTotalTimeLineLength = length;
    }

    public float getTotalTimeLineLength() {
        return mTotalTimeLineLength;
    }

    public void setNotificationRepeatFactor(int repeatFactor) {
        mNotificationRepeatFactor = repeatFactor;
    }

    public int getNotificationRepeatFactor() {
        return mNotificationRepeatFactor;
    }
}
