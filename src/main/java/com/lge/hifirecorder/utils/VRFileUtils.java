/*
 * Picks the first numbered variant of a default name that is free on disk in a given folder.
 */
package com.lge.hifirecorder.utils;

import com.lge.utils.VRLog;

import java.io.File;

public class VRFileUtils {
    private static final String TAG = "VRFileUtils";

    /**
     * Tries "name(1)", "name(2)" and so on, testing path + "/" + candidate + strEx, so strEx must
     * carry its own dot. The bare name is never tried. For "Rec" with Rec(1).m4a present, it
     * returns "Rec(2)" without path or extension. A candidate that reaches 50 characters is
     * returned even if taken.
     */
    public static String makeNewFileNumber(String strDefFileName, String strFilePath, String strEx) {
        int num = 1;
        int idx = 0;
        String strNumber = "";
        VRLog.i(TAG, "makeNewFileNumber(" + strDefFileName + ")");
        String strFullFileName = strDefFileName;
        String strCompleteFullFileName = "";
        // stops once the numbered name reaches 50 characters
        while (idx < 50) {
            strNumber = "(" + String.valueOf(num) + ")";
            strFullFileName = strDefFileName + strNumber;
            idx = strFullFileName.length();
            strCompleteFullFileName = strFilePath + "/" + strFullFileName + strEx;
            if (false == new File(strCompleteFullFileName).exists()) {
                break;
            }
            num++;
        }
        VRLog.i(TAG, "fullPathName = " + strCompleteFullFileName + "fileName = " + strFullFileName);
        return strFullFileName;
    }
}
