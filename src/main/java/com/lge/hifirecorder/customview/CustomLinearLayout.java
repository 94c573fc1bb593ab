/*
 * On Android 10 and later, each layout pass marks the panel's whole area as excluded from system
 * gestures, so edge swipes over it reach the view instead. Because every pass replaces the
 * rectangle, the exclusion follows size changes. resetGestureExclusions empties the list until the
 * next layout sets it again.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Collections;

/**
 * The trimmer's seek bar panel. Its trim handles are dragged up to the screen edges, so while it
 * is laid out it asks the system not to take edge swipes over it as the back gesture.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The rectangle uses the view's own coordinates, so it starts at 0,0. For example, a
            // layout from 0,1500 to 1080,1800 excludes 0,0 to 1080,300.
            setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, r - l, b - t)));
        }
    }

    /**
     * Gives the edges back to the system gesture; called when the trim panel closes.
     */
    public void resetGestureExclusions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // An empty list removes the exclusion; the next onLayout puts it back.
            setSystemGestureExclusionRects(Collections.<Rect>emptyList());
        }
    }
}
