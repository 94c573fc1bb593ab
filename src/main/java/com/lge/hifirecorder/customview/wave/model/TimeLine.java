/*
 * Holds one timeline item's start and end positions, its animation distance and a view tag. The
 * three float values stay at -1 until set.
 */
package com.lge.hifirecorder.customview.wave.model;

public class TimeLine {
    private float mStartPos = -1f;
    private float mEndPos = -1f;
    private float mAnimateDistance = -1f;

    public float getStartPos() {
        return mStartPos;
    }

    public void setStartPos(float startPos) {
        mStartPos = startPos;
    }

    public float getEndPos() {
        return mEndPos;
    }

    public void setEndPos(float endPos) {
        mEndPos = endPos;
    }

    public float getAnimateDistance() {
        return mAnimateDistance;
    }

    public void setAnimateDistance(float animateDistance) {
        mAnimateDistance = animateDistance;
    }

    /**
     * Set and read as is; nothing here interprets the tag.
     */
    private int mTimeLineViewTag;
    public int getTimeLineViewTag() {
        return mTimeLineViewTag;
    }

    public void setTimeLineViewTag(int tag) {
        this.mTimeLineViewTag = tag;
    }

}
