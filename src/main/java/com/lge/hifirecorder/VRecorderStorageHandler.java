/*
 * Checks storage before recording and reduces the service and mount state to a resource status
 * code. Every method reads the static RecorderInfo fields. getResourceStatus may rewrite
 * RecorderInfo.sErrorUiMessage before decideResouceStatus reads it, so the two work as one step.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Context;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.utils.VRLog;

public class VRecorderStorageHandler {

    private static final String TAG = "VRecorderStorageHandler";

    private Context mContext = null;
    private VRRecorderDialogs mVRRecorderDialogs = null;

    public void initVRecStorageHandler(Activity context,
            VRRecorderDialogs recorderDialogs) {
        mContext = context;
        mVRRecorderDialogs = recorderDialogs;
    }

    /**
     * Reads the mount mask from the bound service if there is one, otherwise directly from storage
     * status. The result is true on every path; the mask only decides whether a mass storage
     * dialog, a toast or nothing is shown.
     */
    boolean allowHifiRecorderEnter() {
        VRLog.i(TAG, "-- allowHifiRecorderEnter() START --");
        boolean allowed = true;
        int mountStatus = 0;
        if (IVRRecordServiceUtils.getVRRecordService() != null) {
            mountStatus = IVRRecordServiceUtils.getMountStatus(RecorderInfo.sMountStatus);
        } else {
            mountStatus = VRStorageStatus.getMemoryMountStatus();
        }

        // mountStatus is a bit mask of storage states
        if (0x10 == (mountStatus & 0x10)
                || 0x100000 == (mountStatus & 0x100000)) {
            allowed = true;
        } else if (0x400 == (mountStatus & 0x400)
                || 0x4000000 == (mountStatus & 0x4000000)) {
            mVRRecorderDialogs.showMassStorageDialog();
            allowed = true;
        } else {
            // With eMMC, the toast appears only when neither bit 0x1 nor bit 0x10000 is set.
            // Without eMMC, only bit 0x1 is tested.
            if (VRConfig.USAGE_EMMC) {
                if (1 != (mountStatus & 1)
                        && 0x10000 != (mountStatus & 0x10000)) {
                    VRAccessUtils.toastMsg(mContext, R.string.sp_sdcard_not_exist_NORMAL);
                }
            } else {
                if (1 != (mountStatus & 1)) {
                    VRAccessUtils.toastMsg(mContext,
                            R.string.sp_message_sdcard_unmounted_NORMAL);
                }
            }
        }
        return allowed;
    }

    boolean hasAvailableDiskSpace(int allocatoryRatio) {
        VRLog.i(TAG, "-- hasAvailableDiskSpace() START --");

        long timeRemaining = 0;
        boolean diskSpaceAvailable = false;
        // A fresh calculator is made and reset on each call. The result is false whenever the
        // remaining time for the given ratio and the current storage index is 0 or less; otherwise
        // it is the calculator's own availability flag.
        RemainingTimeCalculator remainingTimeCalculator = new RemainingTimeCalculator(
                mContext.getApplicationContext(), false);
        if (remainingTimeCalculator != null) {
            remainingTimeCalculator.reset();

            timeRemaining = remainingTimeCalculator.timeRemaining(allocatoryRatio,
                    RecorderInfo.sStorageIndex);
            diskSpaceAvailable = remainingTimeCalculator.diskSpaceAvailable();
        }
        VRLog.d(TAG, "mTimeRemaining " + diskSpaceAvailable);

        return (timeRemaining <= 0) ? false : diskSpaceAvailable;
    }

    int getResourceStatus() {
        int resourceStatus = 1;
        // An existing non-empty error with service status 1 is kept as it is and returns 1 without
        // recomputing the message.
        if (1 == RecorderInfo.sServiceStatus
                && RecorderInfo.sErrorUiMessage != null
                && RecorderInfo.sErrorUiMessage.length() > 0) {
            resourceStatus = 1;
        } else {
            // With eMMC, the message is recomputed only for service status 2, for storage index 1
            // with bit 0x10000 set, or for other indexes with bit 0x1 set. In other cases the
            // previous message stays.
            if (VRConfig.USAGE_EMMC) {
                if (2 == RecorderInfo.sServiceStatus) {
                    RecorderInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(mContext,
                            RecorderInfo.sMountStatus);
                } else if (1 == RecorderInfo.sStorageIndex) {
                    if (0x10000 == (RecorderInfo.sMountStatus & 0x10000)) {
                        RecorderInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(
                                mContext, RecorderInfo.sMountStatus);
                    }
                } else {
                    if (1 == (RecorderInfo.sMountStatus & 1)) {
                        RecorderInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(
                                mContext, RecorderInfo.sMountStatus);
                    }
                }
            } else {
                RecorderInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(mContext, RecorderInfo.sMountStatus);
            }
            resourceStatus = decideResouceStatus();
        }
        return resourceStatus;
    }

    /**
     * Checked in order: a non-empty message other than the file-scanning text gives 1; service
     * status 5 gives 4; status 3 keeps 3; status 7 gives 5; any other status gives 2. For example,
     * an empty message with status 7 returns 5.
     */
    int decideResouceStatus() {
        int resourceStatus = 3;
        if (RecorderInfo.sErrorUiMessage != null && RecorderInfo.sErrorUiMessage.length() > 0
                && !RecorderInfo.sErrorUiMessage
                        .equals(mContext.getString(R.string.STR_SoundRecorder_FILESCANING_NORMAL))) {
            resourceStatus = 1;
        } else if (5 == RecorderInfo.sServiceStatus) {
            resourceStatus = 4;
        } else if (3 != RecorderInfo.sServiceStatus) {
            if (7 == RecorderInfo.sServiceStatus) {
                resourceStatus = 5;
            } else {
                resourceStatus = 2;
            }
        }
        return resourceStatus;
    }
}
