/*
 * Holds recording state as static fields that the package reads and writes directly, with no
 * accessors. Several start at -1 before being assigned. sStudiEditorPathName supplies the output
 * name that MRControllerInterface gives the editor before saving.
 */
package com.lge.hifirecorder;

public class RecorderInfo {
    static boolean sbMicMainMode = true;
    public static boolean sFlagRestart = false;
    static int sRunMode;
    public static int sPresetMode;
    public static int sRecordingMode;
    static int sServiceStatus;

    static String sRecordingFilePath;
    static String sRecordingFilename;
    static int sStorageIndex;
    public static int sIsEarphonePlugged = -1;
    static int sIsEarphonehasMic = -1;
    static int sIsUsbPlugged = -1;
    static String sFullPathName;
    static String sMessageFileName;
    static String sMessageFilePath;
    static String sErrorUiMessage;
    static int sLastErrorCode;
    static int sMountStatus;
    static long sMessageSizeLimit = -1;
    static long sMaxFileSize = -1;
    static boolean sIsRCSFT = false;
    static boolean sStudioStopFromNotif = false;
    static boolean sIsEverRecordingStart = false;
    public static String sStudiEditorPathName;
}
