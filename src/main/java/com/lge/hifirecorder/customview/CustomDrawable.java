/*
 * Holds a density-scaled size and a paint, takes its bounds from the caller, and fills them with a
 * single rectangle. ControlStepSeekBar reads the intrinsic size, sets bounds around each step
 * height, and draws the mark twice per position.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lge.hifirecorder.R;

/**
 * The tick mark drawn beside the control bars: a filled rectangle drawn into float bounds, in the
 * colour of the bar labels.
 */
public class CustomDrawable {

    private static final float WIDTH_DP = 8f;
    private static final float HEIGHT_DP = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final int mWidth;
    private final int mHeight;

    public CustomDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounds, and keeps the result at least 1 so the mark never
        // disappears. For example, 8 dp at density 2.75 gives 22 px, and 1 dp at density 0.4 would
        // round to 0 and becomes 1.
        mWidth = Math.max(1, Math.round(WIDTH_DP * density));
        mHeight = Math.max(1, Math.round(HEIGHT_DP * density));
        mPaint.setColor(context.getColor(R.color.limiter_text_color));
    }

    public int getIntrinsicWidth() {
        return mWidth;
    }

    public int getIntrinsicHeight() {
        return mHeight;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        // The bounds are kept as floats, unlike a framework Drawable's int bounds, so fractional
        // tick heights are drawn without rounding.
        mBounds.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(mBounds, mPaint);
    }
}
