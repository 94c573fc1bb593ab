/*
 * Checks whether internal data storage has more than a fixed free-space margin, logging the
 * measured byte count on each check.
 */
package com.lge.hifirecorder.utils;

import android.os.Environment;
import android.os.StatFs;

import com.lge.utils.VRLog;

import java.io.File;

public class VRMemoryUtils {

    private static final String TAG = "VRMemoryUtils";

    public static final int MINIMUM_SYSTEM_FREE_SPACE = 20 * 1024 * 1024; // 20MB

    private static long getAvailableInternalSystemMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size, e.g. 6000 blocks of 4096 bytes give
        // 24,576,000.
        return availableBlocks * blockSize;
    }

    public static boolean hasSystemMemoryFreeSpace() {
        long availableInternalSystemMemorySize = getAvailableInternalSystemMemorySize();
        VRLog.i(TAG, "availableInternalSystemMemorySize = "
                + availableInternalSystemMemorySize);
        // Strictly greater: exactly 20,971,520 free bytes counts as not enough.
        if (availableInternalSystemMemorySize > MINIMUM_SYSTEM_FREE_SPACE) {
            return true;
        }
        return false;
    }
}
