/*
 * Makes a window fullscreen in landscape on notch displays and leaves other displays untouched.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.lge.config.Features;

public class NotchUtils {

    public static boolean isNotchDisplay() {
        boolean isNotch = false;
        if("NOTCH".equals(Features.LGE_DISPLAY_SHAPE)) {
            isNotch =true;
        }
        return isNotch;
    }

    public static void setFullscreenActivity(Context context, Window window) {
        if(window == null || context == null) {
            return;
        }

        Display display = context.getDisplay();

        // On a notch display, rotation 90 or 270 sets FLAG_FULLSCREEN and any other rotation
        // clears it. Each rotation change therefore needs a fresh call.
        if(isNotchDisplay()) {
            if(isRotation90(display) || isRotation270(display)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private static boolean isRotation90(Display display) {
        if (display.getRotation() == Surface.ROTATION_90) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isRotation270(Display display) {
        if (display.getRotation() == Surface.ROTATION_270) {
            return true;
        } else {
            return false;
        }
    }
}
