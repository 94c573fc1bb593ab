/*
 * Stand-in for the vendor's build feature constants. A stock build names no display shape, so
 * NotchUtils treats the screen as one without a notch.
 */
package com.lge.config;

public class Features {
    public static final String LGE_DISPLAY_SHAPE = "";
}
