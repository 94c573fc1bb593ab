/*
 * Reads single colour attributes from a Context's current theme and can load a typeface from
 * another package's assets. Each colour getter asks for one attribute through
 * obtainStyledAttributes, reads index 0 with 0x000000 as the fallback, and recycles the TypedArray
 * before returning. getThemeTypeFace first asks isAdditionalTheme, and only then reads two
 * framework strings to find the package and font file; any failure becomes a null result.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import com.lge.utils.VRLog;

public class ThemeUtils {
    private static final String TAG = "ThemeUtils";

    /**
     * Returns the accent as a packed ARGB int; the 0x000000 fallback has zero alpha, so an
     * undefined attribute gives fully transparent black rather than opaque black.
     */
    public static int getColorAccentFromTheme(Context context) {
        TypedArray vTypedArray = context.getTheme().obtainStyledAttributes(
            new int[]
            {
                android.R.attr.colorAccent
            }
        );

        int accentColor = vTypedArray.getColor(0, 0x000000);
        // Recycle only after the colour has been read, because the array must not be used once
        // recycled.
        vTypedArray.recycle();
        return accentColor;
    }

    public static int getColorDefaultTextFromTheme(Context context){
        TypedArray vTypedArray = context.getTheme().obtainStyledAttributes(
                new int[]
                {
                        android.R.attr.textColorPrimary
                }
        );

        int textColor = vTypedArray.getColor(0, 0x000000);
        vTypedArray.recycle();
        return textColor;
    }

    /**
     * Resolves colorPrimary, with the same transparent-black fallback as the other getters.
     */
    public static int getColorBackgroundMaterialLight(Context context){
        TypedArray vTypedArray = context.getTheme().obtainStyledAttributes(
                new int[]
                {
                        android.R.attr.colorPrimary
                }
        );

        int textColor = vTypedArray.getColor(0, 0x000000);
        vTypedArray.recycle();
        return textColor;
    }

    /**
     * Returns null when no additional theme is reported, when the package is not installed, or
     * when a RuntimeException occurs, such as a missing string resource or font asset; callers
     * must handle null.
     */
    public static Typeface getThemeTypeFace(Context context) {
        Typeface themeTypeface = null;
        try {
            Resources resources = context.getResources();

            if (isAdditionalTheme(context)) {
                // Framework resources: theme package name and its default font file name
                String packageName = resources.getString(34407687);
                String fontName = resources.getString(34407486);

                // Flags 0 give a Context over the other package's resources and assets, so the
                // font file is looked up in that package and not in this app.
                Context targetContext = context.createPackageContext(packageName, 0);
                themeTypeface = Typeface.createFromAsset(targetContext.getAssets(), fontName);
            }
        } catch (RuntimeException re) {
            VRLog.e(TAG, "getThemeTypeFace:" + re.toString());
        } catch (PackageManager.NameNotFoundException pnfe) {
            VRLog.e(TAG, "getThemeTypeFace:" + pnfe.toString());
        }

        return themeTypeface;
    }

    /**
     * A null context is logged and answered with false without reading anything else.
     */
    public static boolean isAdditionalTheme(Context context) {
        boolean isAdditionalTheme = false;
        if (context == null) {
            VRLog.e(TAG, "isAdditionalTheme:context=null");
            return isAdditionalTheme;
        }
        // A vendor framework boolean resource tells whether an additional theme is applied;
        // stock Android has none, so no additional theme is.
        isAdditionalTheme = false;

        return isAdditionalTheme;
    }
}
