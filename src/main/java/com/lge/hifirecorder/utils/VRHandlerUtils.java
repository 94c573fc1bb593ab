/*
 * Wraps handler messaging. Each variant fills a Message with a command code in what and two
 * integer arguments in arg1 and arg2. It then posts the message to the handler's queue or, in the
 * sync variant, runs it directly. A null handler makes every variant return false without sending.
 */
package com.lge.hifirecorder.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.utils.VRLog;

public class VRHandlerUtils {
    private static final String TAG = "VRHandlerUtils";

    public static boolean sendCommandMsg(Handler handler, int cmd, int param1, int param2) {
        return sendCommandMsg(handler, cmd, param1, param2, 0);
    }

    public static boolean sendCommandMsg(Handler handler, int cmd, int param1, int param2, long delay) {
        return sendCommandMsg(handler, cmd, param1, param2, delay, null);
    }

    public static boolean sendCommandMsg(Handler handler, int cmd, Bundle bundleData) {
        return sendCommandMsg(handler, cmd, 0, 0, 0, bundleData);
    }

    public static boolean sendCommandMsg(Handler handler, int cmd, int param1, int param2, Bundle bundleData) {
        return sendCommandMsg(handler, cmd, param1, param2, 0, bundleData);
    }

    /**
     * A delay of 0 or less posts at once, and a positive delay posts after that many milliseconds.
     * The bundle is attached only when non-null. True means the message was handed to the queue,
     * not that it was processed.
     */
    private static boolean sendCommandMsg(Handler handler, int cmd, int param1, int param2, long delay, Bundle bundleData) {
        VRLog.d(TAG, "sendCommandMsg(" + cmd + ", " + param1 + ", " + param2 + ", " + delay + ")");
        if (null == handler) {
            VRLog.d(TAG, "null == handler");
            return false;
        }
        Message msg = new Message();
        if (null == msg) {
            return false;
        }

        msg.what = cmd;
        msg.arg1 = param1;
        msg.arg2 = param2;

        if (null != bundleData) {
            msg.setData(bundleData);
        }

        if (0 < delay) {
            handler.sendMessageDelayed(msg, delay);
        } else {
            handler.sendMessage(msg);
        }

        return true;
    }

    /**
     * Calls handleMessage on the calling thread instead of enqueuing, so the handler's code runs
     * before this returns and on the caller's thread rather than the handler's looper thread. No
     * Bundle can be passed.
     */
    public static boolean sendCommandMsgSync(Handler handler, int cmd, int param1, int param2) {
        VRLog.e(TAG, "sendCommandMsgSync(" + cmd + ", " + param1 + ", " + param2 + ", " + ")");
        if (null == handler) {
            VRLog.d(TAG, "null == handler");
            return false;
        }
        Message msg = new Message();

        if (null == msg) {
            return false;
        }
        msg.what = cmd;
        msg.arg1 = param1;
        msg.arg2 = param2;
        handler.handleMessage(msg);
        return true;
    }
}
