/*
 * Caches the user's file-format choice as an index into R.array.file_format_names. getInstance
 * reads the fileformat_preference setting the first time it runs, and the constructor stores it in
 * the static mFileType. getFileType maps that index to a format name. reset drops the instance so
 * that the next getInstance reads the setting again.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;

import com.lge.hifirecorder.R;

public class FileTypeSingleTon {
    private static FileTypeSingleTon mFileTypeSingleTon;
    private static int mFileType;

    private FileTypeSingleTon(int fileType) {
        mFileType = fileType;
    }

    public static FileTypeSingleTon getInstance(Context context) {
        if (mFileTypeSingleTon == null) {
            mFileTypeSingleTon = new FileTypeSingleTon(getFileTypeIndex(context));
        }
        return mFileTypeSingleTon;
    }

    private static int getFileTypeIndex(Context context) {
        int fileTypeIndex = 0;
        // A null context leaves the index at 0, the first format.
        if (null != context) {
            fileTypeIndex = VRSettingsUtils.getSettingsIndex(context,
                    "fileformat_preference");
        }
        return fileTypeIndex;
    }

    /**
     * Reads the static index directly, so it gives the first name before getInstance has ever run;
     * after reset it keeps the old index until getInstance runs again.
     */
    public static String getFileType(Context context) {
        return context.getResources().getStringArray(R.array.file_format_names)[mFileType];
    }

    public static void reset() {
        if (mFileTypeSingleTon != null) {
            mFileTypeSingleTon = null;
        }
    }
}
