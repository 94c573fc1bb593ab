/*
 * Keeps process-wide playback and UI state in static fields: the current file path with its play
 * state, the battery level, a folder-key flag, and location and event strings. The public fields
 * can be written directly as well as through the setters.
 */
package com.lge.hifirecorder.utils;

import com.lge.utils.VRLog;

public class VRGlobals {

    private static final String TAG = "VRGlobals";

    /**
     * Starts at 2, the same value resetFullPathName restores.
     */
    private static int sPlayState = 2;
    private static String sFullPathName;
    public static int sBatteryLevel = 100;
    public static boolean sIsFolderKey = false;

    public static boolean sisContext = false;
    public static boolean sionSingleDelete = false;
    public static String sLocation = "";
    public static String sEvent = "";

    public static void setFullPathName(String strFullPathName, int playState) {
        sFullPathName = strFullPathName;
        sPlayState = playState;
    }
    /**
     * Unlike the two-argument form, this leaves the play state unchanged and logs the new path.
     */
    public static void setFullPathName(String fullPathName) {
        sFullPathName = fullPathName;
        VRLog.i(TAG, "sFullPathName : " + sFullPathName);
    }

    /**
     * The path is kept while either sisContext or sionSingleDelete is true, but the play state is
     * set back to 2 in every case.
     */
    public static void resetFullPathName() {
        VRLog.i(TAG, "reset FullPathName and playstate :: isContext = " + sisContext);
        if( sisContext == false && sionSingleDelete == false) {
            sFullPathName = null;
        }
        sPlayState = 2;
    }

    public static String getFullPathName() {return sFullPathName;}

    public static void setPlayState(int nPlayState) {sPlayState = nPlayState;}

    public static int getPlayState() {return sPlayState;}

    public static void setBatteryLevel(int nLevel) {sBatteryLevel = nLevel;}

    public static int getBatteryLevel() {return sBatteryLevel;}

    public static void setFolderKey(boolean bFolderKey) {sIsFolderKey = bFolderKey;}

    public static boolean isFolderKey() {return sIsFolderKey;}

    public static String getLocation() {
        return sLocation;
    }

    public static void setLocation(String sLocation) {
        VRGlobals.sLocation = sLocation;
    }

    public static String getEvent() {
        return sEvent;
    }

    public static void setEvent(String sEvent) {
        VRGlobals.sEvent = sEvent;
    }
}
