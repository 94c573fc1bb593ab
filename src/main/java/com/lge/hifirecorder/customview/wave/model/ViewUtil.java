/*
 * Integer codes for the kinds of wave view drawing, with -1 meaning unknown.
 */
package com.lge.hifirecorder.customview.wave.model;

public class ViewUtil {
    public static final int UNKNOWN_DRAW_WAVE = -1;
    public static final int BOOKMARK_VIEW = 100;
    public static final int MARKER_VIEW = 200;
    public static final int TIMELINE_VIEW = 300;
    public static final int DRAW_WAVE = 400;

}
