/*
 * Every call prefixes the tag with one shared prefix and passes the message through message(),
 * which marks lines from the UI thread. That thread is known only by the hash code given to
 * setUiThreadHashCode, so before that call no line is marked.
 */
package com.lge.utils;

import android.util.Log;

/**
 * VRLog: the app's logging facade over android.util.Log.
 * Lines logged on the UI thread are marked, once the UI thread is known.
 */
public class VRLog {

    private static final String PREFIX = "HifiRecorder/";

    /**
     * 0 means not yet set, which message() treats as no UI thread known.
     */
    private static int sUiThreadHashCode;

    private VRLog() { }

    /**
     * remember the UI thread so that its log lines can be told apart
     * @param hashCode hash code of the UI thread
     */
    public static void setUiThreadHashCode(int hashCode) {
        sUiThreadHashCode = hashCode;
    }

    private static String message(String msg) {
        // Matching is by hash code only, so any thread whose hash code equals the stored one is
        // marked as well.
        if (sUiThreadHashCode != 0 && Thread.currentThread().hashCode() == sUiThreadHashCode) {
            return "[UI] " + msg;
        }
        return msg;
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, message(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, message(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, message(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, message(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, message(msg));
    }
}
