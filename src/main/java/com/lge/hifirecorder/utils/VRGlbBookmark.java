/*
 * Holds one process-wide bookmark position in a static field, where -1 means no bookmark is set
 * and resetting restores -1.
 */
package com.lge.hifirecorder.utils;

public class VRGlbBookmark {
    private static long sCurrentBookmarkPosition = -1;

    public static void resetCurrentBookmarkPosition() {
        sCurrentBookmarkPosition = -1;
    }

    public static long getCurrentBookmarkPosition() {
        return sCurrentBookmarkPosition;
    }

    public static void setCurrentBookmarkPosition(long currentBookmarkPosition) {
        sCurrentBookmarkPosition = currentBookmarkPosition;
    }
}
