/*
 * Builds the step bar's positions as an off position followed by multiples of the base, and
 * reports off as 1. ControlStepSeekBar calls makeStepValues during init, and asks isOffValue when
 * it labels each position.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A step bar whose first position is off. init(base, steps, ...) gives the off position and then
 * base * 0 .. base * (steps - 1), so a base of -3 and 4 steps gives off, 0, -3, -6 and -9
 * (entries_limiter_values). 0 is a real limiter level here, so off is reported as 1; being the
 * largest value, it sits at the top.
 */
public class ControlStepOffSeekBar extends ControlStepSeekBar {

    private static final int OFF_VALUE = 1;

    public ControlStepOffSeekBar(Context context) {
        super(context);
    }

    public ControlStepOffSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlStepOffSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] makeStepValues(int base, int steps) {
        // One slot more than steps: index 0 holds off, and indexes 1..steps hold base * 0 .. base
        // * (steps - 1). For example, base -2 with 2 steps gives {1, 0, -2}.
        int[] values = new int[steps + 1];
        values[0] = OFF_VALUE;
        for (int i = 1; i <= steps; i++) {
            values[i] = base * (i - 1);
        }
        return values;
    }

    @Override
    protected boolean isOffValue(int value) {
        // Overrides the base rule, where 0 means off, because 0 is a real level on this bar.
        return value == OFF_VALUE;
    }

    /**
     * The limiter value to announce: 1 is off, otherwise the level in dB.
     */
    public int getAccLmtValue() {
        return mCurValue;
    }
}
