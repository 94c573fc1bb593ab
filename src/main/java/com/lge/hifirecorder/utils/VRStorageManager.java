/*
 * Caches the system StorageManager in a static field on the first call given a non-null context;
 * the no-argument getter returns null until then.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.os.storage.StorageManager;

public class VRStorageManager {
    private static StorageManager sStorageManager;

    public static StorageManager getStorageManager(Context context) {
        if (sStorageManager == null && context != null) {
            sStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        }
        return sStorageManager;
    }

    public static StorageManager getStorageManager() {
        return sStorageManager;
    }
}
