/*
 * Draws the gauge from two counts that callers push through updateView. Only the lit count affects
 * drawing; the unlit count is kept so that an unchanged pair can skip the redraw. onDraw lays 24
 * equal blocks along the longer side with a gap between them, and picks each block's colour by its
 * index against the lit count and the red threshold.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lge.hifirecorder.R;

/**
 * One channel's level gauge: 24 blocks, of which the first "visible" ones are lit. It fills
 * upward when taller than wide, otherwise to the right. Blocks above VolumeGuage.THRESHOLD_RED
 * (of the 127 amplitude steps) are lit in the accent colour.
 */
public class CustomVolume extends View {

    private static final int MAX_COLOR_BLOCKS = 24;
    private static final int MAX_AMPLITUDE = 127;

    private final Paint mPaint = new Paint();
    private int mVisibleBlocks = 0;
    /**
     * Starts in the same state that updateDefaultView restores, so the first reset does not
     * redraw.
     */
    private int mInvisibleBlocks = MAX_COLOR_BLOCKS;

    public CustomVolume(Context context) {
        super(context);
    }

    public CustomVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVolume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called on the main thread; redraws only when the counts change.
     */
    public void updateView(int visibleBlocks, int invisibleBlocks) {
        if (visibleBlocks == mVisibleBlocks && invisibleBlocks == mInvisibleBlocks) {
            return;
        }
        mVisibleBlocks = visibleBlocks;
        mInvisibleBlocks = invisibleBlocks;
        invalidate();
    }

    /**
     * Back to the resting gauge: no block lit.
     */
    public void updateDefaultView() {
        updateView(0, MAX_COLOR_BLOCKS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A square view counts as vertical.
        boolean vertical = height >= width;
        // One dp in pixels, used as the gap between blocks.
        float gap = getResources().getDisplayMetrics().density;
        float length = vertical ? height : width;
        // Splits what is left after the 23 gaps into 24 blocks. For example, 300 px at density 2
        // gives (300 - 46) / 24 ≈ 10.58 px per block.
        float block = (length - gap * (MAX_COLOR_BLOCKS - 1)) / MAX_COLOR_BLOCKS;
        // Integer math rounds the first accent block's index down; a threshold of 100 would give
        // 2400 / 127 = 18.
        int redFrom = MAX_COLOR_BLOCKS * VolumeGuage.THRESHOLD_RED / MAX_AMPLITUDE;
        for (int i = 0; i < MAX_COLOR_BLOCKS; i++) {
            // The unlit check comes first, so a lit count of 0 leaves every block unlit, and a
            // count of 24 or more lights all of them.
            if (i >= mVisibleBlocks) {
                mPaint.setColor(getContext().getColor(R.color.vr_vguage_progress_backgroud));
            } else if (i >= redFrom) {
                mPaint.setColor(getContext().getColor(R.color.color_accent));
            } else {
                mPaint.setColor(getContext().getColor(R.color.volume_guage_text));
            }
            // Offset of block i from the starting edge, which is the bottom when vertical and the
            // left otherwise.
            float start = i * (block + gap);
            if (vertical) {
                // Measures up from the bottom padding edge, so lit blocks fill upward.
                float bottom = getPaddingTop() + height - start;
                canvas.drawRect(getPaddingLeft(), bottom - block, getPaddingLeft() + width, bottom, mPaint);
            } else {
                float left = getPaddingLeft() + start;
                canvas.drawRect(left, getPaddingTop(), left + block, getPaddingTop() + height, mPaint);
            }
        }
    }
}
