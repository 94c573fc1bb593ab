/*
 * Frame layout whose horizontal position can be read or set as a fraction of its own width, so a
 * property animator on "xFraction" can slide it by whole widths whatever its size; in
 * right-to-left languages the set direction is mirrored.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lge.hifirecorder.utils.VRCheckUtils;

public class SlidingFrameLayout extends FrameLayout {

	public SlidingFrameLayout(Context context) {
		super(context);
	}

	public SlidingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public float getXFraction() {
		final int width = getWidth();
		// Before layout the width is zero, so a fixed -10000 is returned instead of dividing by
		// zero.
		return width == 0 ? -10000.0f : getX() / width;
	}

	@SuppressWarnings("unused")
	public void setXFraction(float xFraction) {
		final int width = getWidth();
        if (VRCheckUtils.isRTLLanguage()) {
            // Example: width 300, left 0, fraction -1 gives x = 300 in right-to-left languages and
            // -300 otherwise; with no width yet, x is set to -10000.
            setX((width > 0) ? getLeft() -(xFraction * width) : -10000.0f);
        } else {
            setX((width > 0) ? getLeft() + (xFraction * width) : -10000.0f);
        }
	}

}
