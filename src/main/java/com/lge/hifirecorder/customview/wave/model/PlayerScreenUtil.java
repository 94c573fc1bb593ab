/*
 * Converts between x positions on a track inset by end margins and a normalized 0 to 1 value, and
 * between dp and px. One shared instance is returned by getInstance.
 */
package com.lge.hifirecorder.customview.wave.model;

import android.content.Context;
import android.util.DisplayMetrics;

public class PlayerScreenUtil {
    
    private static PlayerScreenUtil sPlayerScreenUtil = new PlayerScreenUtil();
    public static synchronized PlayerScreenUtil getInstance() {
        return sPlayerScreenUtil;
    }
    
    private PlayerScreenUtil() {
        
    }
    /**
     * Usable width is screen_width minus four end margins, and the origin is one margin in.
     * Example: width 1000, margin 10 gives 960, so pos 490 maps to 480 / 960 = 0.5; results are
     * clamped to 0..1, and widths of 40 or less return 0.
     */
    public double screenToNormalized(float pos, int screen_width, float end_margin) {
        float margin = 4 * end_margin;
        float screen_width_offset = screen_width - (int) margin;
        if (screen_width_offset <= margin) {
            return 0.0F;
        } else {
            return Math.min(1.0F, Math.max(0.0F, (pos - end_margin) / screen_width_offset));
        }
    }
    public float getTouchRangeAbs(float progress, double currentPos, int screen_width, float end_margin) {
        return Math.abs(progress - normalizedToScreen(currentPos, screen_width, end_margin));
    }
    
    public static int dpToPx(Context ctx, int dp) {
        return Math.round(dp * getPixelScaleFactor(ctx));
    }
    
    public static int pxToDp(Context ctx, int px) {
        return Math.round((float) px / getPixelScaleFactor(ctx));
    }
    
    @SuppressWarnings("deprecation")
    private static float getPixelScaleFactor(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        return (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    /**
     * Inverse of screenToNormalized: 0.5 with width 1000 and margin 10 gives 0.5 * 960 + 10 = 490.
     */
    public float normalizedToScreen(double normalized, int screen_width, float end_margin) {
        return (float) (normalized * (screen_width - 2 * 2 * end_margin)) + end_margin;
    }
    /**
     * Same scaling without the one-margin offset.
     */
    public float normalizedToScreen2(double normalized, int screen_width, float end_margin) {
        return (float) (normalized * (screen_width - end_margin * 2 * 2));
    }
    public double normalizedToValue(double normalized, double minimum, double maximum) {
        return minimum + normalized * (maximum - minimum);
    }

    /**
     * A zero or negative range returns 0; values outside min..max are not clamped.
     */
    public double valueToNormalized(int value, double min, double max) {
        double range = max - min;
        if (0.0 >= range) {
            return 0.0;
        } else {
            return (value - min) / range;
        }
    }
}
