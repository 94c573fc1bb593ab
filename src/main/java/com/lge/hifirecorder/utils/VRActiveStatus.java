/*
 * Groups integer state codes into two checks, so callers can treat a paused recording or paused
 * playback as still active.
 */
package com.lge.hifirecorder.utils;

public class VRActiveStatus {

    // Recording (3) or recording paused (5)
    public static boolean isRecordActive(int state) {
        if ((3 == state) || (5 == state))
            return true;
        else
            return false;
    }
    // Playing (4) or playback paused (6)
    public static boolean isPlayActive(int state) {
        if ((4 == state) || (6 == state))
            return true;
        else
            return false;
    }
}
