/*
 * Holder for one volume gauge reading: how many blocks to show, how many to hide, and a
 * green-threshold flag. Nothing here computes them, and both counts read -1 until set.
 */
package com.lge.hifirecorder.customview;

public class VolumeGuage {

    public static final int THRESHOLD_GREEN = 32;
    public static final int THRESHOLD_RED =  113;

    private int mVisibleBlocks = -1;

    private int mInvisibleBlocks = -1;

    private boolean mThresholdGreen = false;

    public VolumeGuage() {
    }

    public int getVisibleBlocks() {
        return mVisibleBlocks;
    }

    public void setVisibleBlocks(int visibleBlocks) {
        this.mVisibleBlocks = visibleBlocks;
    }

    public int getInvisibleBlocks() {
        return mInvisibleBlocks;
    }

    public void setInvisibleBlocks(int invisibleBlocks) {
        this.mInvisibleBlocks = invisibleBlocks;
    }

    /**
     * isThreshold and setThreshold read and write mThresholdGreen, which starts false.
     */
    public boolean isThreshold() {
        return mThresholdGreen;
    }

    public void setThreshold(final boolean threshold) {
        this.mThresholdGreen = threshold;
    }

}
