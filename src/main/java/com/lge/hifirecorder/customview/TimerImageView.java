/*
 * Image view that draws its drawable at the drawable's own bounds size, centred in the padded
 * area, in place of ImageView's own drawing and scaling. Drawing is skipped when there is no
 * drawable, when a backing bitmap has been recycled, or when the bounds are empty. For a
 * TransitionDrawable both layers are checked.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TimerImageView extends ImageView {

	public TimerImageView(Context context) {
		super(context);
	}

	public TimerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}

		// Both layers of a cross-fade must be BitmapDrawables or the casts throw; if either bitmap
		// is recycled nothing is drawn, since drawing a recycled bitmap raises an exception.
		if (drawable instanceof TransitionDrawable) {
			Bitmap bitmap0, bitmap1;
			bitmap0 = ((BitmapDrawable) ((TransitionDrawable) drawable)
					.getDrawable(0)).getBitmap();
			bitmap1 = ((BitmapDrawable) ((TransitionDrawable) drawable)
					.getDrawable(1)).getBitmap();

			if (bitmap0.isRecycled() || bitmap1.isRecycled()) {
				return;
			}
		} else if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap0 = ((BitmapDrawable) drawable).getBitmap();
			// A BitmapDrawable may hold no bitmap, so null is let through and only a recycled
			// bitmap stops drawing.
			if (bitmap0 != null && bitmap0.isRecycled()) {
				return;
			}
		}

		// The drawn size comes from the drawable's bounds as set elsewhere, not from the view
		// size; zero width or height means nothing to draw.
		Rect bounds = drawable.getBounds();
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;
		if (width == 0 || height == 0) {
			return;
		}

		float drawableWidth = bounds.right - bounds.left;
		float drawableHeight = bounds.bottom - bounds.top;

		int leftPadding = getPaddingStart();
		int topPadding = getPaddingTop();
		int rightPadding = getPaddingEnd();
		int bottomPadding = getPaddingBottom();

		float availableWidth = getWidth() - leftPadding - rightPadding;
		float availableHeight = getHeight() - topPadding - bottomPadding;

		final int saveCount = canvas.getSaveCount();

		// Example: a 200x100 view with 10 px padding on every side and a 60x40 drawable whose
		// bounds start at 0,0: the first translate moves to (100, 50), the second back by (30,
		// 20), so the drawable's corner lands at (70, 30).
		canvas.translate(leftPadding + availableWidth / 2.0f, topPadding
				+ availableHeight / 2.0f);
		canvas.translate(-drawableWidth / 2.0f, -drawableHeight / 2.0f);

		drawable.draw(canvas);

		canvas.restoreToCount(saveCount);
	}
}
