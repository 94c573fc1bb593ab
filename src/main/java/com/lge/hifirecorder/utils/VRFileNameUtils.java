/*
 * Splits file names at their last dot, creates the recording folder chosen by recording type and
 * storage, tests whether a path exists, and builds a name for an edited file by inserting a
 * localized suffix before the extension. Both name helpers scan from the end, so only the final
 * dot counts.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;

import com.lge.hifirecorder.R;
import com.lge.utils.VRLog;

import java.io.File;

public class VRFileNameUtils {
    private static final String TAG = "VRFileNameUtils";

    /**
     * A dot at index 0 is not treated as a separator, so ".wav" comes back whole, while "a.b.wav"
     * gives "a.b". A null name throws.
     */
    public static String getFileNameWithoutExtention(String fullFileName) {
        int index = fullFileName.length() - 1;
        for (; index >= 0; index--) {
            if ('.' == fullFileName.charAt(index)) {
                break;
            }
        }
        if (index > 0) {
            return fullFileName.substring(0, index);
        } else {
            return fullFileName;
        }
    }

    /**
     * "a.wav" and ".wav" give "wav". "a." and "a" give null, because there is either no dot or
     * nothing after it.
     */
    public static String getFileExtentionName(String fullFileName) {
        String extentionName = null;
        int index = (fullFileName.length() - 1);
        for (; index >= 0; index--) {
            if ('.' == fullFileName.charAt(index)) {
                break;
            }
        }
        if (index >= 0 && (fullFileName.length() - 1) > index) {
            extentionName = fullFileName.substring(index + 1);
        }
        return extentionName;
    }


    /**
     * Recording type 3 uses the fixed Temp folder under the app's private data directory and skips
     * the mount check. Other types need the chosen storage to be mounted, and memoryState 0
     * selects the internal folder while any other value selects the external one. mkdir creates
     * only the last level, so the parent must already exist. An existing folder returns true.
     */
    public static boolean makeHifiRecorderDir(int recordingType, int memoryState) {
        boolean res = true;
        VRLog.i(TAG, "makeHifiRecorderDir(" + recordingType + ", " + memoryState + ")");
        File sampleDir = null;
        if (3 != recordingType){
            if (false == VRStorageStatus.checkMemoryMountStatus(memoryState)) {
                return false;
            }
            if (0 == memoryState) {
                sampleDir = new File(VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR);

            } else { // Use External Memory
                sampleDir = new File(VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR);
            }
        }else{
            sampleDir = new File("/data/data/com.lge.hifirecorder/Temp");
        }

        if (null != sampleDir && false == sampleDir.exists()) {
            VRLog.i(TAG, "sampleDir.mkdir() : " + sampleDir.getAbsolutePath());
            res = sampleDir.mkdir();
        }

        VRLog.i(TAG, res + "== sampleDir.mkdir()");
        return res;
    }

    public static boolean doesFileExist(String filePath) {
        boolean res = false;
        if (null == filePath) {
            return res;
        }

        if (filePath.length() > 0) {
            File file= new File(filePath);
            if (null != file && true == file.exists()) {
                res = true;
            }
        }
        return res;
    }

    public static String renameStudioFile(Context context, boolean isOriginal , String strOrgName){
        String strConcat ="";
        if(true == isOriginal) {
            strConcat = '+' + context.getResources().getString(R.string.audio_quality_original);
        }else{
            strConcat = '+' + context.getResources().getString(R.string.sp_studio);
        }
        // The suffix goes before the last dot, so "memo.wav" becomes "memo+<label>.wav". The name
        // must contain a dot, since insert rejects an offset of -1.
        String strName = new StringBuilder(strOrgName).insert(strOrgName.lastIndexOf("."),strConcat).toString();
        VRLog.d(TAG, "---- after getStringConcat :---- " + strName);
        return strName;
    }
}
