/*
 * Shows short toasts and sends accessibility events or announcements through static helpers that
 * share process-wide state. One Toast is cached with its text, so repeating the same message shows
 * the existing toast again, while a different message cancels it and builds a replacement. An
 * AccessibilityManager is fetched lazily by the first call that has a context and is then reused
 * by both accessibility methods and isAmEnabled. Events and announcements go out only while that
 * manager reports accessibility enabled.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.lge.utils.VRLog;

public class VRAccessUtils {
    private static final String TAG = "VRAccessUtils";
    /**
     * Both are written only in toastMsg; sMessage is compared with the new text to decide whether
     * a new toast has to be built.
     */
    private static Toast sToast = null;
    private static String sMessage = null;
    private static AccessibilityManager sAccessibilityManager = null;

    /**
     * Drops the cached toast without cancelling it, so the next toastMsg builds a fresh one even
     * for the same text; sMessage is left unchanged.
     */
    public static void initailizeToast() {
        sToast = null;
    }

    /**
     * Resolves the string resource to text and delegates; a null context is ignored here, whereas
     * the String overload logs it.
     */
    public static void toastMsg(Context context, int stringid) {
        if (null != context) {
            toastMsg(context, context.getResources().getText(stringid).toString());
        }
    }

    public static void toastMsg(Context context, String msg) {
        VRLog.d(TAG, "toastMsg(context, " + msg + ")");
        if (null != context) {
            if (msg != null && msg.length() > 0) {
                if (sToast == null) {
                    // Built on the application context, so the static cache keeps no reference to
                    // the caller's Activity.
                    sToast = Toast.makeText(context.getApplicationContext(), msg,
                            Toast.LENGTH_SHORT);
                    sMessage = msg;
                } else if (!msg.equals(sMessage)) {
                    sToast.cancel();
                    sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    sMessage = msg;
                }
                // Example: toastMsg(c, "A") twice builds one toast and shows it twice; toastMsg(c,
                // "B") then cancels it, builds a new one and shows that. Null or empty text shows
                // nothing.
                if (sToast != null)
                    sToast.show();
            }
        } else {
            VRLog.e(TAG, "null == context");
        }
    }

    /**
     * Sends one event of the given type with msg as its content description; nothing happens when
     * no manager can be obtained or accessibility is off. An IllegalStateException from sending is
     * printed and not rethrown.
     */
    public static void accessibility(Context context, CharSequence msg, int eventType) {
        if ((null == sAccessibilityManager) && (null != context)) {
            sAccessibilityManager = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if ((sAccessibilityManager != null) && (sAccessibilityManager.isEnabled())) {
            AccessibilityEvent aEvent = AccessibilityEvent.obtain(eventType);
            if (aEvent != null) {
                if (msg != null) {
                    aEvent.setContentDescription(msg);
                }
                try {
                    sAccessibilityManager.sendAccessibilityEvent(aEvent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                VRLog.i(TAG, "accessibility: " + msg);
            }
        }
    }

    /**
     * Announces msg through the given View instead of sending the event itself; the obtained event
     * serves only as a non-null check. msg and vw must both be non-null or nothing is announced.
     */
    public static void accessibility(Context context, CharSequence msg, int eventType, View vw) {
        if ((null == sAccessibilityManager) && (null != context)) {
            sAccessibilityManager = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if ((sAccessibilityManager != null) && (sAccessibilityManager.isEnabled())) {
            AccessibilityEvent aEvent = AccessibilityEvent.obtain(eventType);
            if (aEvent != null && msg != null && vw != null) {
                try {
                    vw.announceForAccessibility(msg);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                VRLog.i(TAG, "accessibility: " + msg);
            }
        }
    }

    /**
     * Returns false only when no manager is cached yet and context is null; otherwise it reports
     * isEnabled from the cached or newly fetched manager.
     */
    public static boolean isAmEnabled(Context context) {
        boolean isEnable = false;
        if (null == sAccessibilityManager) {
            if (context == null) {
                return isEnable;
            }
            sAccessibilityManager = AccessibilityManager.getInstance(context.getApplicationContext());
        }

        return sAccessibilityManager.isEnabled();
    }
}
