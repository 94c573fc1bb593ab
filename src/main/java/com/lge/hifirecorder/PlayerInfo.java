/*
 * Holds playback state as static fields shared across the package. fillPlayerInfoField fills the
 * path, file name, extension and duration from a file that exists on disk. The remaining fields
 * are only declared here.
 */
package com.lge.hifirecorder;

import android.app.Activity;

import com.lge.hifirecorder.utils.VRDurationUtils;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.utils.VRLog;

import java.io.File;

public class PlayerInfo {
    static final String TAG = "PlayerInfo";
    public static int sEnterMode = 1;
    public static int sServiceStatus = 2;

    /**
     * True in MMS attach mode.
     */
    public static boolean sIsMMSATT = false; // MMS attach mode

    static String sFileName;
    public static String sFullPathName;
    static String sMessageFileName;
    static String sMessageFilePath;
    static String sExtension;
    static long sDurationMills;
    static String sErrorUiMessage;


    /**
     * Starts at 0.0 before any playback position is recorded.
     */
    static double sCurrentPositionPercent = 0.0;

    static int sMountStatus;

    public static void fillPlayerInfoField(Activity activity, String fullPathName) {
        VRLog.i(TAG, "-- fillPlayerInfoField() : START --");

        // A null or empty path, or a file that does not exist, returns early and leaves the
        // previous values in every field.
        if (fullPathName == null || fullPathName.length() <= 0) {
            return;
        }

        File file = new File(fullPathName);
        if (!file.exists()) {
            VRLog.e(TAG, "file(" + fullPathName + ") is null!");
            return;
        }
        // The path is stored only after the existence check, so it always names a file that
        // existed when it was set.
        sFullPathName = fullPathName;

        String name = file.getName();
        sExtension = VRFileNameUtils.getFileExtentionName(name);
        sFileName = VRFileNameUtils.getFileNameWithoutExtention(name);

        VRLog.i(TAG, "mFileName : " + sFileName);
        // The duration comes from VRDurationUtils for the full path just stored.
        sDurationMills = VRDurationUtils.getDuration(activity, sFullPathName);
    }
}
