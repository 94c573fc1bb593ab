/*
 * Maps a few fixed values to evenly spaced cursor heights and back. init builds the value table
 * through makeStepValues, which subclasses override, and then places the cursor with setProgress.
 * While the finger drags, calculateCurValue picks the position nearest the cursor; on release,
 * doTouchActionUp snaps the cursor to that position and tells the step listener. getStepPosition
 * ranks each value against the others, so the heights depend on the values and not on their order
 * in the table. drawStep uses the same heights for its ticks and labels.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.lge.hifirecorder.R;

/**
 * A ControlSeekBar with a few fixed positions instead of a range. init(base, steps, ...) gives
 * steps + 1 positions whose values are base * position, so a base of 75 and 3 steps gives 0, 75,
 * 150 and 225 (entries_low_cut_filters). As on ControlSeekBar, a larger value sits higher. The
 * bar takes and reports these values themselves, not position indexes, and a value of 0 is off.
 */
public class ControlStepSeekBar extends ControlSeekBar {

    /**
     * Stays empty until init fills it; every position lookup reads this table.
     */
    protected int[] mStepValues = new int[0];
    private OnAudioControlStepBarListener mStepListener = null;

    public ControlStepSeekBar(Context context) {
        super(context);
    }

    public ControlStepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlStepSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnAudioControlStepBarListener {
        /**
         * Called when the touch on the bar is released or cancelled, with the value of the
         * position the cursor has snapped to.
         * @param pos
         */
        public void onBarTouchUp(int pos);
    }

    public void setListener(OnAudioControlStepBarListener l) {
        mStepListener = l;
    }

    /**
     * The first two numbers are a base value and a step count here, not min and max. The
     * ControlSeekBar part still sets up the drawables, paints and title; its min/max range is not
     * used, because every value goes through the positions below.
     */
    @Override
    public void init(int base, int steps, int currentVaule, String title, String unit) {
        super.init(base, steps, currentVaule, title, unit);
        // Built before the lookups below, which all index into this table.
        mStepValues = makeStepValues(base, steps);
        // A current value that is not one of the positions leaves the cursor on the first one.
        mCurValue = mStepValues[0];
        // Keeps the cursor height in step with mCurValue when setProgress below ignores
        // currentVaule.
        mScrollPosition = getStepPosition(0);
        setProgress(currentVaule);
        Log.d(TAG, "init step bar base = " + base + " steps = " + steps + " value = " + mCurValue);
    }

    /**
     * Position i has the value base * i.
     */
    protected int[] makeStepValues(int base, int steps) {
        int[] values = new int[steps + 1];
        for (int i = 0; i <= steps; i++) {
            values[i] = base * i;
        }
        return values;
    }

    protected boolean isOffValue(int value) {
        return value == 0;
    }

    /**
     * The cursor y of position index. The positions are spread evenly over the usable track,
     * [mBarY + mStepInterval, mBarY + mBarHeight - mStepInterval], the largest value at the top.
     */
    protected int getStepPosition(int index) {
        // Counts the values strictly greater than this one, so the largest value gets rank 0 (the
        // top) and the smallest gets the last rank. Equal values share a rank, and so share a
        // height.
        int rank = 0;
        for (int value : mStepValues) {
            if (value > mStepValues[index]) {
                rank++;
            }
        }
        int top = mBarY + mStepInterval;
        int bottom = mBarY + mBarHeight - mStepInterval;
        // Spreads the ranks linearly with integer math. For example, with top 10, bottom 310 and
        // four values, ranks 0..3 give 10, 110, 210 and 310.
        return top + (bottom - top) * rank / (mStepValues.length - 1);
    }

    /**
     * While the finger moves, the value is that of the position nearest the cursor.
     */
    @Override
    protected void calculateCurValue() {
        int nearest = 0;
        for (int i = 1; i < mStepValues.length; i++) {
            // Only a strictly smaller distance replaces nearest, so when two positions are equally
            // close the earlier index wins.
            if (Math.abs(getStepPosition(i) - mScrollPosition)
                    < Math.abs(getStepPosition(nearest) - mScrollPosition)) {
                nearest = i;
            }
        }
        mCurValue = mStepValues[nearest];
        Log.d(TAG, "calculateCurValue step = " + nearest + " mCurValue " + mCurValue);
    }

    /**
     * On release or cancel the cursor snaps to the position of the current value, and the step
     * listener gets that value.
     */
    @Override
    protected boolean doTouchActionUp() {
        mIsTouchMoving = false;
        // mCurValue always comes from the table here, so this always lands the cursor exactly on a
        // tick.
        setProgress(mCurValue);
        if (mStepListener != null) {
            // Called on every release, even when the value has not changed.
            mStepListener.onBarTouchUp(mCurValue);
        }
        return true;
    }

    /**
     * Takes one of the position values; any other value is ignored and leaves the cursor where it
     * is. The listener is not called.
     */
    @Override
    public void setProgress(int curValue) {
        // The first match wins when values repeat; equal values share a rank, so the height is the
        // same either way.
        for (int i = 0; i < mStepValues.length; i++) {
            if (mStepValues[i] == curValue) {
                mScrollPosition = getStepPosition(i);
                mCurValue = curValue;
                invalidate();
                return;
            }
        }
        Log.d(TAG, "setProgress ignores " + curValue);
    }

    @Override
    public void updateCursorPositon(int curValue) {
        // Behaves exactly like setProgress, so a value not in the table leaves the cursor where it
        // is.
        setProgress(curValue);
    }

    /**
     * One tick on each side of the bar and one label per position.
     */
    @Override
    protected void drawStep(Canvas canvas) {
        float step2x = mBarX + mBarHalfWidth + getSizeCalculatedByPercentage(mContext, false, AUDIO_CONTROL_BAR_STEP_Y);
        // Mirrors the right tick around the bar: the right tick starts a gap g past the bar's
        // right edge, so the left tick ends the same g left of mBarX.
        float step1X = mBarX - (step2x - (mBarX + mBarWidth));
        int textX = (mBarX - mBarHalfWidth) - getSizeCalculatedByPercentage(mContext, false, AUDIO_CONTROL_BAR_TEXT_X);
        int margin = getSizeCalculatedByPercentage(mContext, false, AUDIO_CONTROL_BAR_TEXT_MARGIN);
        int width = mStepDrawable.getIntrinsicWidth();
        int height = mStepDrawable.getIntrinsicHeight();
        for (int i = 0; i < mStepValues.length; i++) {
            // Centres the tick vertically on the height of this position.
            float stepY = getStepPosition(i) - height / 2f;
            mStepDrawable.setBounds(step1X - width, stepY, step1X, stepY + height);
            mStepDrawable.draw(canvas);
            mStepDrawable.setBounds(step2x, stepY, step2x + width, stepY + height);
            mStepDrawable.draw(canvas);
            if (mTextPaint != null) {
                // Off positions show the localized off string; the others show the value followed
                // by mUnit, so 150 with unit "Hz" gives "150Hz".
                String label = isOffValue(mStepValues[i])
                        ? getContext().getString(R.string.sp_off_NORMAL) : mStepValues[i] + mUnit;
                // The label's baseline sits margin below the position's height.
                canvas.drawText(label, textX, getStepPosition(i) + margin, mTextPaint);
            }
        }
    }
}
