/*
 * Holds one process-wide flag, false until set, recording whether media button events should be
 * received.
 */
package com.lge.hifirecorder.utils;

public class VRMediabuttonUtils {
    private static boolean sReceiveMediaButton = false;

    public static void setReceiveMediaButton(boolean receiveMediaButton) {
        sReceiveMediaButton = receiveMediaButton;
    }

    public static boolean getReceiveMediaButton() {
        return sReceiveMediaButton;
    }
}
