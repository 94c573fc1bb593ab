/*
 * Exposes the recorder service's binder interface: each call either forwards a numbered command to
 * the service's command handler or reads and writes the shared static state in ServiceInfo, such
 * as status, enter mode, storage index, path, player, recorder and timing values. Command methods
 * gate themselves on ServiceInfo.sServiceStatus, call commandProcessing with 257 plus a command
 * code and an argument, and return the status as it reads once that call has returned. Query
 * methods read the shared player or recorder, or derive times from the timing fields and
 * SystemClock. A NullPointerException from a collected service is caught and logged, so callers
 * get a default result instead of an exception.
 */
package com.lge.hifirecorder;

import android.os.RemoteException;
import android.os.SystemClock;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.utils.VRLog;

import java.lang.ref.WeakReference;

/**
 * Holds only a weak reference to the service; every other value it reads or writes is a static
 * field of ServiceInfo, RecorderInfo or PlayerInfo, so all stub instances share that state.
 */
public class ServiceStub extends IVRService.Stub {
    private static final String TAG = "ServiceStub";

    /**
     * Weak so the stub does not keep VRService alive; once it is collected, get() returns null and
     * the following dereference throws the NullPointerException that the methods catch.
     */
    WeakReference<VRService> mService;

    ServiceStub(VRService service) {
        mService = new WeakReference<VRService>(service);
    }

    /**
     * Sends command 4 with notForApp passed through unchanged, and does so in any status. The
     * returned value is the status read after commandProcessing returns, not a value the command
     * hands back.
     */
    public int stop(int notForApp) throws RemoteException {
        try {
            mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                    4, notForApp);
        } catch (NullPointerException e) {
            e.printStackTrace();
            VRLog.e(TAG, "(null != mService) && (null != mService.get())");
        }

        VRLog.i(TAG, ServiceInfo.sServiceStatus + " = stop() --");

        return ServiceInfo.sServiceStatus;
    }

    /**
     * Sends command 5 with argument 2 only when the status is not already 2. The shared fields
     * below are then overwritten whether or not the command reached a live service.
     */
    public int reset() throws RemoteException {
        if (2 != ServiceInfo.sServiceStatus) {
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                        257,
                        5,
                        2);
            } catch (NullPointerException e) {
                e.printStackTrace();
                VRLog.e(TAG, "(null != mService) && (null != mService.get())");
            }
        }
        // Forcing these after the command means the caller always gets 2 back, even if the handler
        // set some other status.
        ServiceInfo.sServiceStatus = 2;
        ServiceInfo.sEnterMode = 0;

        ServiceInfo.sFullPathName = null;
        return ServiceInfo.sServiceStatus;
    }

    /**
     * Maps a percentage of the track onto a millisecond position for the shared player. It returns
     * true only when the seek and the notification path complete; it returns false when there is
     * no player, when playback is not active, or when the percent is out of range.
     */
    public boolean seek(int percent) throws RemoteException {
        VRLog.i(TAG, "-- seek(" + percent + ") START --");

        try {
            VRLog.i(TAG, "1. null check...");
            if (null == ServiceInfo.sPlayer) {
                VRLog.e(TAG, "null == ServiceInfo.sPlayer");
                return false;
            }

            // The range check rejects, for example, 101 or -1 before the player is touched.
            if (!(VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)
                    && 0 <= percent && percent <= 100)) {
                return false;
            }

            // percent is cast to double before multiplying, so the product is not truncated by
            // integer division. Example: duration 61000 and percent 33 give 20130.0.
            double positionToMills = (double) percent * ServiceInfo.sPlayer.getDuration() / 100;
            // Rounding up moves a fractional millisecond to the next whole one: duration 150 and
            // percent 1 give 1.5, which becomes 2.
            long seekMills = (long) Math.ceil(positionToMills);

            VRLog.i(TAG, "seekTo(" + seekMills + ")");
            ServiceInfo.sPlayer.seekTo((int) seekMills);

            // Refreshes the foreground notification with the new position for status 6 and status
            // 4 only. This inner catch keeps a missing service from turning an already completed
            // seek into a false result.
            try {
                if (6 == ServiceInfo.sServiceStatus) {
                    mService.get().mVRServiceNotiManager.startVRForeground(
                            R.drawable.stat_notify_voice_pause, R.string.paused,
                                    ServiceInfo.sPlayer.getCurrentPosition(), "com.lge.action.VR_RECORD_TRIM");
                } else if (4 == ServiceInfo.sServiceStatus) {
                    mService.get().mVRServiceNotiManager.startVRForeground(
                            R.drawable.stat_notify_voice_play, R.string.sp_playing_SHORT,
                                    ServiceInfo.sPlayer.getCurrentPosition(), "com.lge.action.VR_RECORD_TRIM");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return true;

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Issues command 5 with notForApp only while recording or playback is active; in any other
     * status nothing is sent and the current status is returned.
     */
    public int cancel(int notForApp) throws RemoteException {

        if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)
                || VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)) {
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                        257,
                        5, notForApp);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        VRLog.i(TAG, ServiceInfo.sServiceStatus + " = cancel() END --");

        return ServiceInfo.sServiceStatus;
    }

    /**
     * Records only from status 2, status 5 or an active playback; in any other status it just
     * returns the current status. The return value of setEnterMode is not checked, so an undefined
     * mode still lets command 1 be sent.
     */
    public int record(int enterMode) throws RemoteException {
        if (2 == ServiceInfo.sServiceStatus
                || 5 == ServiceInfo.sServiceStatus) {
            setEnterMode(enterMode);
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                        257,
                        1,
                        0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)) {
            // While playing, playback is stopped through the play handler first, and only then is
            // the record command issued.
            setEnterMode(enterMode);
            try {
                mService.get().mVRServicePlayHandler.stopPlaying(0);
                mService.get().mVRServiceCommandHandler.commandProcessing(
                        257,
                        1,
                        0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        VRLog.d(TAG, ServiceInfo.sServiceStatus + " = record() end --");

        return ServiceInfo.sServiceStatus;
    }

    /**
     * Returns the player's current position, or 0 when there is no player or the player throws.
     * getCurrentPosition is called twice, once for the log and once for the result.
     */
    public long position() throws RemoteException {
        try {
            if (null != ServiceInfo.sPlayer) {
                VRLog.i(TAG, "position() : " + ServiceInfo.sPlayer.getCurrentPosition());
                return ServiceInfo.sPlayer.getCurrentPosition();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the playback position as a percentage of duration, and 0 when there is no player or
     * the player throws.
     */
    public double positionPercent() throws RemoteException {
        try {
            if (null == ServiceInfo.sPlayer) {
                return 0;
            }

            double positionToPercent = 0;
            double positionMills = 0;
            double durationMills = (double) ServiceInfo.sPlayer.getDuration();

            // A duration of 0 or less skips the division and leaves 0. Example: position 30000 and
            // duration 120000 give 25.0.
            if (0 < durationMills) {
                positionMills = (double) ServiceInfo.sPlayer.getCurrentPosition();
                // A position past the duration is logged and the result stays 0 instead of
                // exceeding 100.
                if (positionMills <= durationMills) {
                    positionToPercent = positionMills * 100 / durationMills;
                    VRLog.i(TAG, "positionPercent() : " + positionToPercent);
                } else {
                    VRLog.e(TAG, "ServiceInfo.sPlayer.getCurrentPosition() > "
                            + "ServiceInfo.sPlayer.getDuration()");
                }
            }

            return positionToPercent;

        } catch (NullPointerException e) {
            VRLog.e(TAG, "NullPointerException => positionPercent() : 0");
        } catch (IllegalStateException e) {
            VRLog.e(TAG, "IllegalStateException => positionPercent() : 0");
        }

        return 0;
    }

    /**
     * Needs a non-empty path and status 2 or 6. The path is stored in ServiceInfo before command 2
     * is sent with percent, so the handler finds it there.
     */
    public int play(String fullPathName, int percent) throws RemoteException {
        VRLog.i(TAG, "play(" + fullPathName + ", " + percent + "%)");

        if (null != fullPathName
                && fullPathName.length() > 0
                && (2 == ServiceInfo.sServiceStatus || 6 == ServiceInfo.sServiceStatus)) {
            ServiceInfo.sFullPathName = fullPathName;
            try {
            mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                    2, percent);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        VRLog.e(TAG, ServiceInfo.sServiceStatus + " = play() end --");

        return ServiceInfo.sServiceStatus;
    }

    /**
     * Pauses playback in status 4, and pauses recording in status 3 only when
     * VRConfig.RECORD_PAUSE is set. Both cases use command 3.
     */
    public int pause() throws RemoteException {
        VRLog.i(TAG, "pause() start --");
        if (4 == ServiceInfo.sServiceStatus
                || (VRConfig.RECORD_PAUSE && 3 == ServiceInfo.sServiceStatus)) {
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                        257,
                        3,
                        0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        VRLog.i(TAG, ServiceInfo.sServiceStatus + " = pause() end --");

        return ServiceInfo.sServiceStatus;
    }

    /**
     * The value returned is the cached ServiceInfo.sDurationMills; the player's getDuration is
     * only logged. The player must still exist, and if that logging call throws, the method
     * returns 0.
     */
    public long duration() throws RemoteException {
        VRLog.i(TAG, "duration()");

        try {
            if (null != ServiceInfo.sPlayer) {
                VRLog.i(TAG, "duration() : " + ServiceInfo.sPlayer.getDuration());
                return ServiceInfo.sDurationMills;
            }
        } catch (NullPointerException e) {
            VRLog.e(TAG, "NullPointerException => duration() : 0");
        } catch (IllegalStateException e) {
            VRLog.e(TAG, "IllegalStateException => duration() : 0");
        }

        return 0;
    }

    /**
     * In status 2 the limit is recomputed from the enter mode. In statuses 3 and 5 it is the
     * stored maximum minus the recording time truncated to whole seconds. Example: max 600000 and
     * recording 12345 give 600000 - 12000 = 588000. Any other status gives 0.
     */
    public long getRemainingTime() throws RemoteException {
        VRLog.i(TAG, "getRemainingTime() ServiceInfo.sServiceStatus = "
                                             + ServiceInfo.sServiceStatus);
        long remainingtImeMills = 0;

        try {
            if (2 == ServiceInfo.sServiceStatus) {
                remainingtImeMills = getRemainingtTimebyEnterMode();
            } else if (3 == ServiceInfo.sServiceStatus) {
                // The lock is on this stub, so it only serializes callers that go through the same
                // instance.
                synchronized (this) {
                    remainingtImeMills = ServiceInfo.sRecorderMaxDurationMills
                            - ((getRecordingTime() / 1000) * 1000);
                }
            } else if (5 == ServiceInfo.sServiceStatus) {
                synchronized (this) {
                    remainingtImeMills = ServiceInfo.sRecorderMaxDurationMills
                            - ((getRecordingTime() / 1000) * 1000);
                }
            } else {
                remainingtImeMills = 0;
            }
        } catch (NullPointerException e) {
            VRLog.e(TAG, "NullPointerException => getRemainingTime() : " + remainingtImeMills);
        } catch (IllegalStateException e) {
            VRLog.e(TAG, "IllegalStateException => getRemainingTime() : " + remainingtImeMills);
        }
        // A recording that has already gone past the maximum would give a negative value, which is
        // clamped to 0 here.
        remainingtImeMills = (0 <= remainingtImeMills) ? remainingtImeMills : 0;
        VRLog.i(TAG, remainingtImeMills + " = getRemainingTime()");
        // the result is capped to the int range
        return Math.min(remainingtImeMills, (long) Integer.MAX_VALUE);
    }

    /**
     * Recomputes ServiceInfo.sRecorderMaxDurationMills from the remaining-time calculator
     * according to the enter mode, then returns it. Statuses 3 and 5 in getRemainingTime read the
     * stored value, so it must have been set while status was 2. Each calculator result is
     * multiplied by 1000L, which keeps the arithmetic in long.
     */
    private long getRemainingtTimebyEnterMode() {
        try {
            switch (ServiceInfo.sEnterMode) {
            case 1:
                ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                        .mRemainingTimeCalculator.timeRemaining(ServiceInfo.sEnterMode,
                                ServiceInfo.sStorageIndex) * 1000L;
                break;
            case 2:
                ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                        .mRemainingTimeCalculator.timeRemaining(ServiceInfo.sEnterMode,
                                ServiceInfo.sStorageIndex, VRConfig.MMS_MAX_DURATION)
                                * 1000L;
            break;

            case 3:
                // Mode 3 caps the calculation with VRConfig.TEST_MAX_DURATION instead of the MMS
                // duration used by modes 2 and 4.
                ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                        .mRemainingTimeCalculator.timeRemaining(
                                ServiceInfo.sEnterMode,
                                ServiceInfo.sStorageIndex,
                                VRConfig.TEST_MAX_DURATION) * 1000L;
                break;
            case 4:
                // A positive size limit from setMaxBytesFromAttach selects the size-based
                // overload, with a null third argument. Zero or a negative limit falls back to the
                // MMS duration cap.
                if (0 < ServiceInfo.sMaxLimitRecordingSize) {
                    ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                            .mRemainingTimeCalculator.timeRemaining(ServiceInfo.sEnterMode,
                                    ServiceInfo.sStorageIndex, null,
                                    ServiceInfo.sMaxLimitRecordingSize)
                            * 1000L;
                } else {
                    ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                            .mRemainingTimeCalculator.timeRemaining(ServiceInfo.sEnterMode,
                                    ServiceInfo.sStorageIndex, VRConfig.MMS_MAX_DURATION)
                                    * 1000L;
                }
                break;
            case 5:
                // Mode 5 follows the same size rule as mode 4, but without a size limit it uses
                // the uncapped two-argument calculation.
                if (0 < ServiceInfo.sMaxLimitRecordingSize) {
                    ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                            .mRemainingTimeCalculator.timeRemaining(ServiceInfo.sEnterMode,
                                    ServiceInfo.sStorageIndex, null,
                                    ServiceInfo.sMaxLimitRecordingSize)
                            * 1000L;
                } else {
                    ServiceInfo.sRecorderMaxDurationMills = mService.get().mVRServiceCommandHandler
                            .mRemainingTimeCalculator.timeRemaining(ServiceInfo.sEnterMode,
                                    ServiceInfo.sStorageIndex)
                                    * 1000L;
                }
                break;
            // Modes 0 and 6 are accepted by setEnterMode but land here. The field keeps its
            // previous value, and that value is what gets returned.
            default:
                VRLog.e(TAG, "unknown entermode : " + ServiceInfo.sEnterMode);
                break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ServiceInfo.sRecorderMaxDurationMills;
    }

    /**
     * Computes elapsed recording time in milliseconds and stores it in ServiceInfo.sRecordingTime
     * as a side effect.
     */
    public long getRecordingTime() throws RemoteException {
        long recordingTimeMills = 0;

        try {
            if (3 == ServiceInfo.sServiceStatus
                    || 7 == ServiceInfo.sServiceStatus) {
                // A resume time of 0 means recording has not been resumed since it started, so the
                // interval is measured from the start time. Example: cumulative 10000, resumed at
                // 50000 and elapsedRealtime now 53500 give 13500.
                if (0 == ServiceInfo.sRecorderResumeMills) {
                    recordingTimeMills = ServiceInfo.sCumulativeRecordingTime
                            + SystemClock.elapsedRealtime() - ServiceInfo.sRecorderStartMills;
                } else {
                    recordingTimeMills = ServiceInfo.sCumulativeRecordingTime
                            + SystemClock.elapsedRealtime() - ServiceInfo.sRecorderResumeMills;
                }
            } else if (5 == ServiceInfo.sServiceStatus) {
                // In status 5 the clock is stopped, so only the accumulated time is reported.
                recordingTimeMills = ServiceInfo.sCumulativeRecordingTime;
            } else {
                recordingTimeMills = 0;
            }
        } catch (NullPointerException e) {
            VRLog.e(TAG, "NullPointerException => getRecordingTime() : " + recordingTimeMills);
            recordingTimeMills = 0;
        } catch (IllegalStateException e) {
            VRLog.e(TAG, "IllegalStateException => getRecordingTime() : " + recordingTimeMills);
            recordingTimeMills = 0;
        }

        // Negative results, for example from inconsistent start and resume times, are clamped to 0
        // before they are stored and returned.
        recordingTimeMills = (recordingTimeMills >= 0) ? recordingTimeMills : 0;
        ServiceInfo.sRecordingTime = recordingTimeMills;
        VRLog.i(TAG, recordingTimeMills + " = getRecordingTime()");
        return recordingTimeMills;
    }

    /**
     * Reads the recorder's amplitude while recording in status 3, and in status 2 only when
     * RecorderInfo reports the earphone flag as 1. Otherwise, or on any exception, it returns 0.
     */
    public int getMaxAmplitude() throws RemoteException {
        int amp = 0;

        try {
            if ((null != ServiceInfo.sRecorder)
                    && (3 == ServiceInfo.sServiceStatus || (2 == ServiceInfo.sServiceStatus && 1 == RecorderInfo.sIsEarphonePlugged))) {
                amp = ServiceInfo.sRecorder.getMaxAmplitude();
            }
        } catch (NullPointerException e) {
            VRLog.e(TAG, "NullPointerException => getMaxAmplitude() : 0");
        } catch (IllegalStateException e) {
            VRLog.e(TAG, "IllegalStateException => getMaxAmplitude() : 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amp;
    }

    public int getServiceStatus() throws RemoteException {
        return ServiceInfo.sServiceStatus;
    }

    /**
     * Delegates to the service and does nothing if the service has been collected.
     */
    public void updatePresetInfo(int enterMode) throws RemoteException {
        try {
            mService.get().updatePresetInfo(enterMode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public int getStorageIndex() throws RemoteException {
        VRLog.i(TAG, ServiceInfo.sStorageIndex + " = getStorageIndex()");
        return ServiceInfo.sStorageIndex;
    }

    /**
     * The mount status is queried lazily: only a cached 0 triggers a query, and once a non-zero
     * value is cached this method keeps returning it.
     */
    public int getMountStatus() throws RemoteException {
        if (ServiceInfo.sMountStatus == 0) {
            ServiceInfo.sMountStatus = VRStorageStatus.getMemoryMountStatus();
        }
        VRLog.i(TAG, ServiceInfo.sMountStatus + " = getMountStatus()");
        return ServiceInfo.sMountStatus;
    }

    public int getEnterMode() throws RemoteException {
        return ServiceInfo.sEnterMode;
    }

    public boolean getMicMainMode() throws RemoteException {
        return ServiceInfo.sbMicMainMode;
    }

    public int getLastError() throws RemoteException {
        VRLog.i(TAG, "getLastError(): ServiceInfo.sLastErrorCode = " + ServiceInfo.sLastErrorCode);
        return ServiceInfo.sLastErrorCode;
    }

    /**
     * Accepts modes 0 through 6, and only while recording is not active; any other mode, or any
     * call during recording, returns false and leaves the mode unchanged.
     */
    public boolean setEnterMode(int enterMode) throws RemoteException {
        if (!VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
            switch (enterMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                ServiceInfo.sEnterMode = enterMode;
                VRLog.i(TAG, "setEnterMode(): ServiceInfo.sEnterMode = "
                                                 + ServiceInfo.sEnterMode);
                return true;
            default:
                VRLog.i(TAG, "undefined mode = setEnterMode(" + enterMode + ")");
                return false;
            }
        } else {
            VRLog.e(TAG, "Service of the actions already");
            return false;
        }
    }

    /**
     * Writes the shared status directly, with no validation and without involving the command
     * handler, so every status-gated method above sees the new value at once.
     */
    public boolean setServiceStatus(int serviceStatus) throws RemoteException {
        VRLog.i(TAG, "setServiceStatus(" + serviceStatus + ")");
        ServiceInfo.sServiceStatus = serviceStatus;
        return true;
    }

    /**
     * Accepts a change only in status 2. With VRConfig.USAGE_EMMC set, indexes 0 and 1 are valid;
     * otherwise only 0 is. A valid index is stored and then command 9 is sent, and the method
     * returns true even if the service is gone.
     */
    public boolean setStorageIndex(int index) throws RemoteException {
        if (2 == ServiceInfo.sServiceStatus) {
            if (VRConfig.USAGE_EMMC) {
                switch (index) {
                case 0:
                case 1:
                    ServiceInfo.sStorageIndex = index;
                    break;
                default:
                    VRLog.i(TAG, "undefined index = setStorageIndex(" + index + ")");
                    return false;
                }
            } else {
                switch (index) {
                case 0:
                    ServiceInfo.sStorageIndex = index;
                    break;
                default:
                    VRLog.i(TAG, "undefined index = setStorageIndex(" + index + ")");
                    return false;
                }
            }
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                        257,
                        9,
                        0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            VRLog.i(TAG,
                    "setStorageIndex(): ServiceInfo.sStorageIndex = "
                                        + ServiceInfo.sStorageIndex);
            return true;
        } else {
            VRLog.e(TAG, "Service of the actions already");
            return false;
        }
    }

    /**
     * No range check is made; a value of 0 or less makes modes 4 and 5 fall back to the
     * duration-based remaining time.
     */
    public boolean setMaxBytesFromAttach(int value) throws RemoteException {
        ServiceInfo.sMaxLimitRecordingSize = value;
        VRLog.i(TAG, "setMaxBytesFromAttach(" + value + "), mMaxLimitRecordingSize = "
                        + ServiceInfo.sMaxLimitRecordingSize);
        return true;
    }

    public boolean setMicMainMode(boolean bActivate) throws RemoteException {
        VRLog.i(TAG, "setMicMainMode(" + bActivate + ")");
        ServiceInfo.sbMicMainMode = bActivate;
        return true;
    }

    public String getFullPathName() throws RemoteException {
        VRLog.i(TAG, "getFullPathName(): ServiceInfo.sFullPathName = " + ServiceInfo.sFullPathName);
        return ServiceInfo.sFullPathName;
    }

    /**
     * The path is stored only in status 2; in every other status it is silently ignored, yet true
     * is still returned.
     */
    public boolean setFullPathName(String fullPathName) throws RemoteException {
        VRLog.d(TAG, "setFullPathName(" + fullPathName + ")");
        if (2 == ServiceInfo.sServiceStatus) {
            ServiceInfo.sFullPathName = fullPathName;
        }
        return true;
    }

    /**
     * Converts the flag to 1 or 0 as the argument for command 11. It is sent in any status and
     * always reports true.
     */
    public boolean setRemoteControl(boolean value) throws RemoteException {
        VRLog.i(TAG, "setRemoteControl() : " + value);
        try {
            mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                    11, value ? 1 : 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Follows the same gating and path handoff as play, but sends command 12 with a millisecond
     * start position instead of a percentage.
     */
    public int playToMills(String fullPathName, int millis) throws RemoteException {
        VRLog.i(TAG, "playToMills(" + fullPathName + ", " + millis + ")");

        if (null != fullPathName
            && fullPathName.length() > 0
            && (2 == ServiceInfo.sServiceStatus
                        || 6 == ServiceInfo.sServiceStatus)) {

            ServiceInfo.sFullPathName = fullPathName;
            try {
            mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                    12, millis);
            } catch (NullPointerException e) {
                e.printStackTrace();
                VRLog.e(TAG, "(null != mService) && (null != mService.get())");
            }
        }
        VRLog.e(TAG, ServiceInfo.sServiceStatus + " = play() end --");
        return ServiceInfo.sServiceStatus;
    }

    /**
     * Behaves like seek, but with an absolute position. Only negative values are rejected, and the
     * long is narrowed to int for the player's seekTo.
     */
    public boolean seekToMills(long millis) throws RemoteException {
        VRLog.i(TAG, "-- seekToMills(" + millis + ") START --");
        try {
            VRLog.i(TAG, "1. null check...");
            if (null == ServiceInfo.sPlayer) {
                VRLog.e(TAG, "null == ServiceInfo.sPlayer");
                return false;
            }
            if (!(VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus) && 0 <= millis)) {
                return false;
            }

            ServiceInfo.sPlayer.seekTo((int) millis);
            try {
                if (6 == ServiceInfo.sServiceStatus) {
                    mService.get().mVRServiceNotiManager.startVRForeground(
                            R.drawable.stat_notify_voice_pause, R.string.paused,
                                    ServiceInfo.sPlayer.getCurrentPosition(), "com.lge.action.VR_RECORD_TRIM");
                } else if (4 == ServiceInfo.sServiceStatus) {
                    mService.get().mVRServiceNotiManager.startVRForeground(
                            R.drawable.stat_notify_voice_play, R.string.sp_playing_SHORT,
                                    ServiceInfo.sPlayer.getCurrentPosition(), "com.lge.action.VR_RECORD_TRIM");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return true;

        } catch (NullPointerException e) {
            VRLog.e(TAG, "NullPointerException => seek() : false");
        } catch (IllegalStateException e) {
            VRLog.e(TAG, "IllegalStateException => seek() : false");
        }
        return false;
    }

    /**
     * Command 13 is sent only in status 2; in other statuses the call just returns the current
     * status.
     */
    public int ready() throws RemoteException {
        if (2 == ServiceInfo.sServiceStatus) {
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                            13,
                            0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        VRLog.d(TAG, ServiceInfo.sServiceStatus + " = ready() end --");
        return ServiceInfo.sServiceStatus;
    }

    /**
     * Command 14 is likewise limited to status 2.
     */
    public int release() throws RemoteException {
        if (2 == ServiceInfo.sServiceStatus) {
            try {
                mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                            14,
                            0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        VRLog.d(TAG, ServiceInfo.sServiceStatus + " = release() end --");
        return ServiceInfo.sServiceStatus;
    }

    public void setClearAllStatus(boolean status) throws RemoteException {
        ServiceInfo.sClearAll = status;
    }

    public boolean getClearAllStatus() throws RemoteException {
        return ServiceInfo.sClearAll;
    }

    /**
     * A plain flag in ServiceInfo; no command is sent, so readers see it only when they poll
     * getRecorderReleaseProgress.
     */
    public void setRecorderReleaseProgress(boolean progress) throws RemoteException {
        ServiceInfo.sRecorderReleaseProgress = progress;
    }

    public boolean getRecorderReleaseProgress() throws RemoteException {
        return ServiceInfo.sRecorderReleaseProgress;
    }

    /**
     * Subtracts the loop file's start offset from the total recording time. Example: 95000 minus
     * 90000 gives 5000. No clamp is applied here, and the call also updates
     * ServiceInfo.sRecordingTime through getRecordingTime.
     */
    public long getLoopingRecordingTime() throws RemoteException {
        long loopingTime = getRecordingTime() - ServiceInfo.sLoopFileStartTime;
        VRLog.i(TAG, loopingTime + " = getLoopingRecordingTime()");
        return loopingTime;
    }

    /**
     * Picks the attach or normal speed field by PlayerInfo.sEnterMode, not ServiceInfo.sEnterMode.
     * Command 17 is then sent with argument 0, so the handler applies the speed from the stored
     * field.
     */
    public boolean setPlaySpeed(float speed) throws RemoteException {
        VRLog.i(TAG, "setPlayerSpeed() : " + speed);
        if (VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)) {
            ServiceInfo.sAttachPlayerSpeed = speed;
        } else {
            ServiceInfo.sPlayerSpeed = speed;
        }
        try {
            mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                    17,
                    0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean getShortCutStatus() throws RemoteException {
        return ServiceInfo.sShortCutStatus;
    }

    /**
     * Stores the flag before sending command 18, so the handler reads the new value from
     * ServiceInfo.
     */
    public void setShortCutStatus(boolean shortCutStatus) throws RemoteException {
        VRLog.i(TAG, "setShortCutStatus() : " + shortCutStatus);
        ServiceInfo.sShortCutStatus = shortCutStatus;

        try {
            mService.get().mVRServiceCommandHandler.commandProcessing(
                    257,
                    18,
                    0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /* store the foreground state and refresh the recording notification. */
    public void setRecordForegroundStatus(boolean sIsRecordingInForeground) throws RemoteException {
        VRLog.i(TAG, "setRecordForegroundStatus() : " + sIsRecordingInForeground);
        ServiceInfo.sIsRecordingInForeground = sIsRecordingInForeground;

        try {
            // Only status 3 and status 5 refresh the notification; in any other status the flag is
            // stored and nothing else happens. Status 3 picks its icon according to
            // VRConfig.sIsSignBoardEnabled. The time shown comes from
            // IVRRecordServiceUtils.getRecordingTime rather than from this stub's method.
            if (3 == ServiceInfo.sServiceStatus) {
                if (VRConfig.sIsSignBoardEnabled) {
                    mService.get().mVRServiceNotiManager.startVRForeground(
                            R.drawable.stat_notify_voice_rec, R.string.sp_recording_SHORT,
                            IVRRecordServiceUtils.getRecordingTime(), "com.lge.hifirecorder.HifiRecorder");
                } else {
                    mService.get().mVRServiceNotiManager.startVRForeground(
                            R.drawable.indicator_recording, R.string.sp_recording_SHORT,
                            IVRRecordServiceUtils.getRecordingTime(), "com.lge.hifirecorder.HifiRecorder");
                }
            } else if (5 == ServiceInfo.sServiceStatus) {
                mService.get().mVRServiceNotiManager.startVRForeground(
                        R.drawable.stat_notify_voice_pause, R.string.paused,
                                IVRRecordServiceUtils.getRecordingTime(), "com.lge.hifirecorder.HifiRecorder");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            VRLog.e(TAG, "(null != mService) && (null != mService.get())");
        }
    }

    /**
     * Returns the command handler's result, or false when the service has been collected.
     */
    public boolean addBookmarkToHeader(String jsonObject, long startTime) throws RemoteException {
        try {
            return mService.get().mVRServiceCommandHandler.addBookmarkToJSON(jsonObject, startTime);
        } catch (NullPointerException e) {
            VRLog.d(TAG, e.getMessage());
        }

        return false;
    }
}
