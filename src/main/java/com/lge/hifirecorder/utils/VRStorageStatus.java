/*
 * Tracks whether the internal storage and the removable card can be recorded to, and encodes
 * storage states and state changes as integer bit flags. Internal states use the low bits.
 * Removable-card states use the same flags shifted left by 16, so getMemoryMountStatus() can OR
 * both into one value. memoryStateChanged maps a mount point's old and new state to one such flag,
 * taking a separate eMMC path when VRConfig.USAGE_EMMC is set, and analysisMountStatus turns a
 * flag set back into a user message. setVRContext must be called first, because the removable-card
 * checks read the shared static context; without it the card always reads as unmounted.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.lge.hifirecorder.R;
import com.lge.utils.VRLog;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class VRStorageStatus {
    private static final String FINISH_SCANNING = "finish_scanning";
    private static final String START_SCANNING = "start_scanning";
    private static final String TAG = "VRStorageStatus";

    /**
     * Shared by the static checks below and null until setVRContext runs; while it is null,
     * getStoragePath returns null and the removable card reports MEDIA_UNMOUNTED.
     */
    private static Context sContext = null;

    public static void setVRContext(Context context) {
        sContext = context;
    }

    /**
     * Despite its name, this reports the state of VRConfig.INTERNAL_STORAGE_ROOTDIR from the
     * project storage manager, and it never returns null. A null state and any thrown exception
     * both become MEDIA_UNMOUNTED, so callers can call equals on the result directly.
     */
    public static String getExternalStorageState() {
        String isIntenalStorageRemovale = null;

        try {
            isIntenalStorageRemovale = VRStorageManager.getStorageManager()
                    .getVolumeState(VRConfig.INTERNAL_STORAGE_ROOTDIR);
            VRLog.d(TAG, "isIntenalStorageRemovale : " + isIntenalStorageRemovale + " "
                    + VRConfig.INTERNAL_STORAGE_ROOTDIR);

            if (isIntenalStorageRemovale == null) {
                isIntenalStorageRemovale = Environment.MEDIA_UNMOUNTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isIntenalStorageRemovale = Environment.MEDIA_UNMOUNTED;
        }

        return isIntenalStorageRemovale;
    }

    /**
     * Judges the removable card mounted only if its path is writable, so a read-only card or no
     * card at all yields MEDIA_UNMOUNTED; these two are the only states it returns.
     */
    private static String getExternalAddStorageState() {
        String state = Environment.MEDIA_UNMOUNTED;
        if (isAvailableStorage(getStoragePath(sContext, true))) {
            state = Environment.MEDIA_MOUNTED;
        }
        return state;
    }

    /**
     * Walks StorageManager.getVolumeList through reflection and returns the path of the first
     * volume whose isRemovable flag equals is_removale, so true finds the card and false the
     * built-in volume. Returns null when the context is null, no volume matches, or any reflective
     * call throws.
     */
    public static String getStoragePath(Context mContext, boolean is_removale) {

        if (mContext == null) {
            VRLog.i(TAG, "context is null.");
            return null;
        }
        // StorageManager reflection
        StorageManager mStorageManager = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> storageVolumeClazz = null;
            Class<?> storageManagerClazz = null;

            // find class
            storageManagerClazz = Class.forName("android.os.storage.StorageManager");
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            // find method & instance
            Object[] result = (Object[]) Array.newInstance(storageVolumeClazz, 2);
            result = (Object[]) Array.newInstance(storageVolumeClazz, 1);

            Method getVolumeList = storageManagerClazz.getMethod("getVolumeList");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getPath = storageVolumeClazz.getMethod("getPath");

            // The loop returns at the first match, so later volumes of the same kind are never
            // considered.
            for (Object obj : (Object[]) getVolumeList.invoke(mStorageManager)) {

                boolean removale = (Boolean) isRemovable.invoke(obj);
                if (is_removale && removale) {

                    String path = (String) getPath.invoke(obj);
                    VRLog.d(TAG, "Storage info : " + path + " Removable : " + removale);
                    return path;

                } else if (!is_removale && !removale) {

                    String path = (String) getPath.invoke(obj);
                    VRLog.d(TAG, "Storage info : " + path + " Removable : " + removale);
                    return path;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null path, as from a failed lookup, counts as unavailable; otherwise the result is just
     * File.canWrite on that path.
     */
    private static boolean isAvailableStorage(String path) {
        if (path == null) {
            return false;
        }
        File filePath = new File(path);
        return filePath.canWrite();
    }

    // 0 = internal storage, 1 = external SD card
    public static boolean checkMemoryMountStatus(int mMediaMemoryScan) {

        VRLog.i(TAG, "-- checkMemoryMountStatus()");

        String mVolState = null;
        // When VRConfig.isEMMCmemory is false, the requested mode is ignored and internal storage
        // is checked.
        if (!VRConfig.isEMMCmemory(sContext)) {
            mMediaMemoryScan = 0;
        }
        // Modes other than 0 and 1 leave mVolState null, which makes the method return false.
        if (mMediaMemoryScan == 0) {
            mVolState = getExternalStorageState();
        } else if (1 == mMediaMemoryScan) {
            mVolState = getExternalAddStorageState();
            // Set the external directories once the card is mounted
            if ((null != mVolState) && mVolState.equals(Environment.MEDIA_MOUNTED)) {
                VRConfig.setExternalDirs(sContext);
            }
        }

        VRLog.e(TAG, "storageStatus = " + mVolState);
        // Success needs both a MEDIA_MOUNTED state and a writable recorder directory, and -1 marks
        // failure. For example, a mounted card whose directory cannot be created gives false.
        mMediaMemoryScan = (mVolState != null) && mVolState.equals(Environment.MEDIA_MOUNTED)
                && checkFsWritable(mMediaMemoryScan) ? mMediaMemoryScan : -1;
        return mMediaMemoryScan != -1;
    }

    /**
     * Any memory value other than 1 checks the internal recorder directory.
     */
    private static boolean checkFsWritable(int memory) {
        String rootDir = VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR;

        if (memory == 0) {
            rootDir = VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR;
        } else if (1 == memory) {
            rootDir = VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR;
        }

        File directory = new File(rootDir);
        // Creates the directory when it is missing so a fresh volume can pass. A failed mkdirs is
        // only logged, and the canWrite check below still decides the result.
        if (!directory.exists()) {
            VRLog.d(TAG, "Make mkdir : " + rootDir);
            if (directory.mkdirs()) {
                VRLog.i(TAG, "checkFsWritablesuccess mFinalDirectory.mkdir() => "
                        + directory.getAbsolutePath());
            } else {
                VRLog.i(TAG, "checkFsWritable fail mFinalDirectory.mkdir() => "
                        + directory.getAbsolutePath());
            }
        }

        File file = new File(rootDir);
        boolean canWrite = file.canWrite();
        VRLog.d(TAG, "=checkFsWritable : " + rootDir + " canWrite: " + canWrite);

        return canWrite;
    }

    /**
     * With USAGE_EMMC, internal mounted (1) and card unmounted (262144) combine to 262145; without
     * it, only internal bits are ever set.
     */
    public static int getMemoryMountStatus() {
        int mountStatus;
        if (VRConfig.USAGE_EMMC) {
            mountStatus = getMemoryMountStatus(0)
                    | getMemoryMountStatus(1);
        } else {
            mountStatus = getMemoryMountStatus(0);
        }
        VRLog.i(TAG, "******************* " + mountStatus + " = getMemoryMountStatus() END *******************");

        return mountStatus;
    }

    // Internal storage states use the low status bits
    private static int getInternalMemoryMountStatus(String strStorage) {
        // Any state not listed, such as MEDIA_REMOVED, maps to 4, the same bit as unmounted.
        if (strStorage.equals(Environment.MEDIA_MOUNTED)) {
            return 1;
        } else if (strStorage.equals(Environment.MEDIA_UNMOUNTED)) {
            return 4;
        } else if (strStorage.equals(Environment.MEDIA_NOFS)) {
            return 8;
        } else if (strStorage.equals(Environment.MEDIA_CHECKING)) {
            return 16;
        } else if (strStorage.equals(Environment.MEDIA_BAD_REMOVAL)) {
            return 32;
        } else if (strStorage.equals(Environment.MEDIA_SHARED)) {
            return 1024;
        }
        return 4;
    }

    // External storage states use the high status bits
    private static int getExternalMemoryMountStatus(String strStorage) {
        // Each value is the matching internal flag shifted left by 16, for example 4 << 16 =
        // 262144. Unlisted states fall back to 262144.
        if (strStorage.equals(Environment.MEDIA_MOUNTED)) {
            return 65536;
        } else if (strStorage.equals(Environment.MEDIA_UNMOUNTED)) {
            return 262144;
        } else if (strStorage.equals(Environment.MEDIA_NOFS)) {
            return 524288;
        } else if (strStorage.equals(Environment.MEDIA_CHECKING)) {
            return 1048576;
        } else if (strStorage.equals(Environment.MEDIA_BAD_REMOVAL)) {
            return 2097152;
        } else if (strStorage.equals(Environment.MEDIA_SHARED)) {
            return 67108864;
        }
        return 262144;
    }

    /**
     * Mode 0 yields internal flags, mode 1 external flags, and any other mode yields 0. Neither
     * state helper ever returns null, so the null checks always pass.
     */
    public static int getMemoryMountStatus(int mContenntMode) {

        String mVolState = null;
        int mResultInt = 0;
        if (mContenntMode == 0) {
            mVolState = getExternalStorageState();
            VRLog.i(TAG, "getExternalStorageState() = " + mVolState);
            if (mVolState != null) {
                mResultInt = mResultInt | getInternalMemoryMountStatus(mVolState);
            }
        } else if (1 == mContenntMode) {
            mVolState = getExternalAddStorageState();
            VRLog.i(TAG, "getExternalAddStorageState() = " + mVolState);
            if (mVolState != null) {
                mResultInt = mResultInt | getExternalMemoryMountStatus(mVolState);
            }
        }

        return mResultInt;
    }

    /**
     * Handles MEDIA_MOUNTED moving into a scanning state on the eMMC path. On the external root,
     * when mountStatus already holds 4 or 2097152, START_SCANNING returns an unavailable flag
     * (262144 or 2097152) and FINISH_SCANNING returns 33554432. Otherwise FINISH_SCANNING yields 4
     * for the internal root or 8388608 for the external root. Every remaining case returns 262148,
     * which is 4 | 262144, both volumes unmounted.
     */
    private static int eMMCCheckScanState(String mountPoint, String oldState, String newState,
            int mountStatus) {
        if (mountPoint.equals(VRConfig.EXTERNAL_STORAGE_ROOTDIR)
                && 4 == (mountStatus & 4)) {
            if (START_SCANNING.equals(newState)) {
                VRLog.i(TAG, "External Mount->UnMount START_SCANNING");
                return 262144;
            } else if (FINISH_SCANNING.equals(newState)) {
                VRLog.i(TAG, "External Mount->UnMount FINISH_SCANNING");
                return 33554432;
            }
        }

        if (mountPoint.equals(VRConfig.EXTERNAL_STORAGE_ROOTDIR)
                && 2097152 == (mountStatus & 2097152)) {
            if (START_SCANNING.equals(newState)) {
                VRLog.i(TAG, "External Mount->UnMount START_SCANNING");
                return 2097152;
            } else if (FINISH_SCANNING.equals(newState)) {
                VRLog.i(TAG, "External Mount->UnMount FINISH_SCANNING");
                return 33554432;
            }
        }

        if (FINISH_SCANNING.equals(newState)) {
            VRLog.i(TAG, " UnMount->Mount FINISH_SCANNING");
            if (mountPoint.equals(VRConfig.INTERNAL_STORAGE_ROOTDIR)) {
                return 4;
            } else if (mountPoint.equals(VRConfig.EXTERNAL_STORAGE_ROOTDIR)) {
                return 8388608;
            }
        }

        return 262148;

    }

    /**
     * Handles eMMC changes that eMMCMemoryStateChanged passes on. CHECKING to MOUNTED returns 1
     * whatever the mount point. MOUNTED to UNMOUNTED returns the unmounted flag of the internal
     * root (4) or the external root (262144), and any other mount point falls through to 262148.
     */
    private static int eMMCMediaMemoryStateChanged(String mountPoint, String oldState,
            String newState, int mountStatus) {

        if (Environment.MEDIA_CHECKING.equals(oldState)) {
            if (Environment.MEDIA_MOUNTED.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount MEDIA_MOUNTED");
                return 1;
            } else {
                return 4;
            }
        } else if (Environment.MEDIA_MOUNTED.equals(oldState)) {
            if (Environment.MEDIA_UNMOUNTED.equals(newState)) {
                if (mountPoint.equals(VRConfig.INTERNAL_STORAGE_ROOTDIR)) {
                    return 4;
                } else if (mountPoint.equals(VRConfig.EXTERNAL_STORAGE_ROOTDIR)) {
                    return 262144;
                }
            } else if (START_SCANNING.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount START_SCANNING");
                // START_SCANNING after MOUNTED returns 4194304, which analysisEMMCMountStatus
                // reports as scanning.
                return 4194304;
            } else {
                return eMMCCheckScanState(mountPoint, oldState, newState, mountStatus);
            }
        }
        return 262148;
    }

    /**
     * Checked in order: a new MEDIA_REMOVED always wins with 131072 (2 << 16), and only then does
     * the old state choose a branch. From UNMOUNTED, REMOVED or BAD_REMOVAL, any new state not
     * listed returns 4. Every other old state goes to eMMCMediaMemoryStateChanged.
     */
    private static int eMMCMemoryStateChanged(String mountPoint, String oldState, String newState,
            int mountStatus) {
        if (Environment.MEDIA_REMOVED.equals(newState)) {
            return 131072;
        }

        else if (Environment.MEDIA_UNMOUNTED.equals(oldState)) {
            if (Environment.MEDIA_BAD_REMOVAL.equals(newState)) {
                return 2097152;
            } else if (Environment.MEDIA_CHECKING.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount CHECKING");
                return 1048576;
            }
            return 4;
        }

        else if (Environment.MEDIA_REMOVED.equals(oldState)) {
            if (Environment.MEDIA_UNMOUNTED.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount CHECKING");
                return 1048576;
            }
            return 4;
        }

        else if (Environment.MEDIA_BAD_REMOVAL.equals(oldState)) {
            if (Environment.MEDIA_CHECKING.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount CHECKING");
                return 1048576;
            }
            return 4;
        }

        return eMMCMediaMemoryStateChanged(mountPoint, oldState, newState, mountStatus);
    }

    /**
     * Non-eMMC handling for old states that memoryStateChanged does not resolve itself; results
     * use only low bits. MOUNTED to UNMOUNTED returns 4 only for the internal root, but any other
     * mount point, and any unlisted pair, still ends at the default 4.
     */
    private static int checkMemoryStateChanged(String mountPoint, String oldState, String newState) {
        if (Environment.MEDIA_UNMOUNTED.equals(oldState)) {
            if (Environment.MEDIA_BAD_REMOVAL.equals(newState)) {
                return 32;
            } else if (Environment.MEDIA_CHECKING.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount CHECKING");
                return 16;
            }
            return 4;
        } else if (Environment.MEDIA_MOUNTED.equals(oldState)) {
            if (Environment.MEDIA_UNMOUNTED.equals(newState)
                    && mountPoint.equals(VRConfig.INTERNAL_STORAGE_ROOTDIR)) {
                return 4;
            } else if (START_SCANNING.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount START_SCANNING");
                return 64;
            } else if (FINISH_SCANNING.equals(newState)) {
                VRLog.i(TAG, " UnMount->Mount FINISH_SCANNING");
                return 128;
            }
        }

        return 4;
    }

    /**
     * Maps one storage event for mountPoint to a status flag that analysisMountStatus can read.
     * mountStatus, the previously known flag set, is read only on the eMMC path. Non-eMMC example:
     * CHECKING to MOUNTED returns 1, while UNMOUNTED to CHECKING reaches checkMemoryStateChanged
     * and returns 16.
     */
    public static int memoryStateChanged(String mountPoint, String oldState, String newState,
            int mountStatus) {

        VRLog.i(TAG, "memoryStateChanged " + mountPoint + " changed state from " + oldState
                + " to " + newState);
        int mMediaChangedMode;

        if (VRConfig.USAGE_EMMC) {
            mMediaChangedMode = eMMCMemoryStateChanged(mountPoint, oldState, newState, mountStatus);
        } else {
            // A new MEDIA_REMOVED returns 2 before the old state is looked at.
            if (Environment.MEDIA_REMOVED.equals(newState)) {
                return 2;
            } else if (Environment.MEDIA_REMOVED.equals(oldState)) {
                if (Environment.MEDIA_UNMOUNTED.equals(newState)) {
                    VRLog.i(TAG, " UnMount->Mount CHECKING");
                    return 16;
                }
                return 4;
            } else if (Environment.MEDIA_BAD_REMOVAL.equals(oldState)) {
                if (Environment.MEDIA_CHECKING.equals(newState)) {
                    VRLog.i(TAG, " UnMount->Mount CHECKING");
                    return 16;
                }
                return 4;
            } else if (Environment.MEDIA_CHECKING.equals(oldState)) {
                if (Environment.MEDIA_MOUNTED.equals(newState)) {
                    VRLog.i(TAG, " UnMount->Mount MEDIA_MOUNTED");
                    return 1;
                } else {
                    return 4;
                }
            }
            mMediaChangedMode = checkMemoryStateChanged(mountPoint, oldState, newState);
        }

        return mMediaChangedMode;
    }

    /**
     * Branches are tried in order and the first match wins. The insert-card message needs an
     * internal unavailable flag (4, 2 or 32) together with an external one (262144, 131072 or
     * 2097152); 262148 matches, for example. Scan-finished and no-filesystem flags are only logged
     * and leave the result null.
     */
    private static String analysisEMMCMountStatus(Context context, int mountStatus) {
        String message = null;

        if (((4 == (mountStatus & 4))
                || (2 == (mountStatus & 2))
                || (32 == (mountStatus & 32)))
                && ((262144 == (mountStatus & 262144))
                || (131072 == (mountStatus & 131072))
                || (2097152 == (mountStatus & 2097152)))) {
            VRLog.w(TAG, "-- unmount --");
            message = context.getResources().getString(R.string.sp_insert_sdcard_NORMAL);

        } else if ((16 == (mountStatus & 16))
                || (64 == (mountStatus & 64))
                || (1048576 == (mountStatus & 1048576))
                || (4194304 == (mountStatus & 4194304))) {
            VRLog.w(TAG, "-- scanning --");
            message = context.getResources().getString(R.string.STR_SoundRecorder_FILESCANING_NORMAL);

        } else if ((128 == (mountStatus & 128))
                || (8388608 == (mountStatus & 8388608))) {
            VRLog.w(TAG, "-- scanning finish --");

        } else if ((8 == (mountStatus & 8))
                || (524288 == (mountStatus & 524288))) {
            VRLog.w(TAG, "-- nofs --");
        }

        return message;
    }

    /**
     * Uses the same order as the eMMC variant but reads only the low bits, so 4, 2 or 32 alone is
     * enough for the insert-card message.
     */
    private static String analysisNonEMMCMountStatus(Context context, int mountStatus) {
        String message = null;

        if ((4 == (mountStatus & 4))
                || (2 == (mountStatus & 2))
                || (32 == (mountStatus & 32))) {
            VRLog.w(TAG, "-- unmount --");
            message = context.getResources().getString(R.string.sp_insert_sdcard_NORMAL);

        } else if ((16 == (mountStatus & 16))
                || (64 == (mountStatus & 64))) {
            VRLog.w(TAG, "-- scanning --");
            message = context.getResources().getString(R.string.STR_SoundRecorder_FILESCANING_NORMAL);

        } else if (128 == (mountStatus & 128)) {
            VRLog.w(TAG, "-- scanning finish --");

        } else if (8 == (mountStatus & 8)) {
            VRLog.w(TAG, "-- nofs --");
        }

        return message;
    }

    /**
     * Returns null for a null context and also whenever no branch sets a message, so callers must
     * treat null as nothing to show.
     */
    public static String analysisMountStatus(Context context, int mountStatus) {
        if (context == null) {
            VRLog.e(TAG, "context values null");
            return null;
        }

        String message = null;

        if (VRConfig.USAGE_EMMC) {
            message = analysisEMMCMountStatus(context, mountStatus);
        } else {
            message = analysisNonEMMCMountStatus(context, mountStatus);
        }

        VRLog.d(TAG, "analysisMountStatus(context, " + mountStatus + ") is normal");
        return message;
    }

    /**
     * True only when the internal volume state is SHARED, UNMOUNTED or CHECKING; MOUNTED or any
     * other state gives false. getExternalStorageState never returns null, so these equals calls
     * cannot throw.
     */
    public static boolean isMediaPresent() {
        String status = getExternalStorageState();
        return status.equals(Environment.MEDIA_SHARED)
                || status.equals(Environment.MEDIA_UNMOUNTED)
                || status.equals(Environment.MEDIA_CHECKING);
    }

}
