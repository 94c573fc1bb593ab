/*
 * ViewPager subclass with no added behavior; both constructors pass their arguments straight to
 * ViewPager.
 */
package com.lge.hifirecorder.help;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class VRViewPager extends ViewPager {
    public VRViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRViewPager(Context context) {
        super(context);
    }
}
