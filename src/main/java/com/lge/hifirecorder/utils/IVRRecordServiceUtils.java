/*
 * Keeps a static reference to the recording IVRService and forwards each recording command and
 * query to IVRServiceUtils with it, so setVRRecordService must be called before these calls reach
 * a real service. State checks compare getServiceStatus with integers: 3 is recording, 5 paused, 3
 * or 5 record-active, 2 idle and 7 saving. isIdleLoopback also needs
 * RecorderInfo.sIsEarphonePlugged to equal 1.
 */
package com.lge.hifirecorder.utils;

import com.lge.hifirecorder.IVRService;
import com.lge.hifirecorder.RecorderInfo;

public class IVRRecordServiceUtils {

    /**
     * Null until setVRRecordService runs; unlike IVRPlayServiceUtils, this class keeps no bound
     * flag.
     */
    private static IVRService sVRRecordService = null;

    public static IVRService getVRRecordService() {
        return sVRRecordService;
    }

    public static void setVRRecordService(IVRService vrRecordService) {
        sVRRecordService = vrRecordService;
    }

    /**
     * Each status check below calls this again; isRecordActive reads it once into a local so that
     * both of its comparisons use the same value.
     */
    public static int getServiceStatus() {
        return IVRServiceUtils.getServiceStatus(sVRRecordService);
    }

    /**
     * Like setClearAllStatus, setShortcutStatus and setRecordForegroundStatus, this forward
     * returns nothing, so the caller gets no result about whether the preset index was applied.
     */
    public static void updatePresetInfo(int presetIndexToSet) {
        IVRServiceUtils.updatePresetInfo(sVRRecordService, presetIndexToSet);
    }

    public static boolean setServiceStatus(int targetServiceStatus) {
        return IVRServiceUtils.setServiceStatus(sVRRecordService, targetServiceStatus);
    }

    public static boolean isRecording() {
        return 3 == getServiceStatus();
    }

    public static boolean isRecordActive() {
        int serviceStatus = getServiceStatus();
        // Active covers both recording (3) and paused (5), so a paused session still counts;
        // isRecording checks for 3 alone.
        return 3 == serviceStatus
                || 5 == serviceStatus;
    }

    /**
     * This checks status 5, the paused value that isRecordActive also accepts.
     */
    public static boolean isRecordPause() {
        return 5 == getServiceStatus();
    }

    public static boolean isIdle() {
        return 2 == getServiceStatus();
    }

    public static boolean isSaving() {
        // Status 7 is neither 3, 5 nor 2, so isRecordActive and isIdle both return false while
        // saving.
        return 7 == getServiceStatus();
    }

    public static int record(int enterMode) {
        return IVRServiceUtils.record(sVRRecordService, enterMode);
    }

    public static boolean setMicMainMode(boolean isMicMainMode) {
        return IVRServiceUtils.setMicMainMode(sVRRecordService, isMicMainMode);
    }

    public static boolean setStorageIndex(int index) {
        return IVRServiceUtils.setStorageIndex(sVRRecordService, index);
    }

    public static boolean setMaxBytesFromAttach(final int maxBytes) {
        return IVRServiceUtils.setMaxBytesFromAttach(sVRRecordService, maxBytes);
    }

    public static long getRemainingTime() {
        return IVRServiceUtils.getRemainingTime(sVRRecordService);
    }

    public static long getRecordingTime() {
        return IVRServiceUtils.getRecordingTime(sVRRecordService);
    }

    public static int getMaxAmplitude() {
        return IVRServiceUtils.getMaxAmplitude(sVRRecordService);
    }

    public static int getStorageIndex() {
        return IVRServiceUtils.getStorageIndex(sVRRecordService);
    }

    public static int getLastError() {
        return IVRServiceUtils.getLastError(sVRRecordService);
    }

    public static boolean setFullPathName(String fullPathName) {
        return IVRServiceUtils.setFullPathName(sVRRecordService, fullPathName);
    }

    public static String getFullPathName() {
        return IVRServiceUtils.getFullPathName(sVRRecordService);
    }

    public static boolean setEnterMode(int enterMode) {
        return IVRServiceUtils.setEnterMode(sVRRecordService, enterMode);
    }

    public static int getEnterMode() {
        return IVRServiceUtils.getEnterMode(sVRRecordService);
    }

    public static int pause() {
        return IVRServiceUtils.pause(sVRRecordService);
    }

    public static int stop(int mode) {
        return IVRServiceUtils.stop(sVRRecordService, mode);
    }

    public static int reset() {
        return IVRServiceUtils.reset(sVRRecordService);
    }

    public static int cancel(int mode) {
        return IVRServiceUtils.cancel(sVRRecordService, mode);
    }

    public static int getMountStatus(final int index) {
        return IVRServiceUtils.getMountStatus(sVRRecordService, index);
    }

    public static int ready() {
        return IVRServiceUtils.ready(sVRRecordService);
    }

    public static int release() {
        return IVRServiceUtils.release(sVRRecordService);
    }

    public static boolean isClearAll() {
        return IVRServiceUtils.isClearAll(sVRRecordService);
    }

    public static void setClearAllStatus(boolean status) {
        IVRServiceUtils.setClearAllStatus(sVRRecordService, status);
    }

    public static boolean isIdleLoopback() {
        // Needs idle status 2 and an earphone flag of 1; for example, status 2 with the flag at 0
        // returns false.
        return (2 == getServiceStatus()) &&
                (1 == RecorderInfo.sIsEarphonePlugged);
    }

    public static long getLoopingRecordTime() {
        return IVRServiceUtils.getLoopingRecordingTime(sVRRecordService);
    }

    public static boolean getShortCutStatus() {
        return IVRServiceUtils.getShortCutStatus(sVRRecordService);
    }

    public static void setShortcutStatus(boolean status) {
        IVRServiceUtils.setShortCutStatus(sVRRecordService, status);
    }

    public static void setRecordForegroundStatus(boolean toForeground) {
        IVRServiceUtils.setRecordForegroundStatus(sVRRecordService, toForeground);
    }

    public static boolean addBookmarkToHeader(String bookname, long stamp) {
        return IVRServiceUtils.addBookmarkToHeader(sVRRecordService, bookname, stamp);
    }
}
