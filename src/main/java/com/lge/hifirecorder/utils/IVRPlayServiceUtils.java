/*
 * Holds a static reference to the playback IVRService and its bound flag, and forwards each
 * playback call to IVRServiceUtils with that reference. setVRPlayService must be called before the
 * forwarding methods reach a real service; what they return while it is null is decided by
 * IVRServiceUtils. Status checks compare getServiceStatus with plain integers: 4 counts as
 * playing, 4 or 6 as play-active and 2 as idle.
 */
package com.lge.hifirecorder.utils;

import com.lge.hifirecorder.IVRService;

public class IVRPlayServiceUtils {

    /**
     * Tracked separately from sVRPlayService; setting one does not change the other.
     */
    private static boolean sIsVRPlayServiceBound = false;
    /**
     * Null until setVRPlayService is called; each forwarding method below passes this reference on
     * as it is.
     */
    private static IVRService sVRPlayService = null;

    public static IVRService getVRPlayService() {
        return sVRPlayService;
    }

    public static void setVRPlayService(IVRService vrPlayService) {
        sVRPlayService = vrPlayService;
    }

    public static void setVRPlayServiceBound(boolean bound) {
        sIsVRPlayServiceBound = bound;
    }

    public static boolean isVRPlayServiceBound() {
        return sIsVRPlayServiceBound;
    }

    public static int getServiceStatus() {
        return IVRServiceUtils.getServiceStatus(sVRPlayService);
    }

    public static boolean setServiceStatus(int status) {
        return IVRServiceUtils.setServiceStatus(sVRPlayService, status);
    }

    public static boolean isPlayActive() {
        // Read once so that both comparisons see the same status.
        int status = getServiceStatus();
        // True for 4 or 6, while isPlaying accepts only 4, so a status of 6 is active but not
        // playing.
        return 4 == status
                || 6 == status;
    }

    public static boolean isPlaying() {
        return 4 == getServiceStatus();
    }

    /**
     * Compares with 2, the same value IVRRecordServiceUtils.isIdle uses for the record service.
     */
    public static boolean isIdle() {
        return 2 == getServiceStatus();
    }

    public static int play(String filePath, int playbackCommand) {
        return IVRServiceUtils.play(sVRPlayService, filePath, playbackCommand);
    }

    public static int playToMills(final String filePath, final int playToMills) {
        return IVRServiceUtils.playToMills(sVRPlayService, filePath, playToMills);
    }

    public static boolean seek(int pos) {
        return IVRServiceUtils.seek(sVRPlayService, pos);
    }

    public static boolean seekToMills(long seekMills) {
        return IVRServiceUtils.seekToMills(sVRPlayService, seekMills);
    }

    public static long position() {
        return IVRServiceUtils.position(sVRPlayService);
    }

    public static double positionPercent() {
        return IVRServiceUtils.positionPercent(sVRPlayService);
    }

    public static boolean setRemoteControl(boolean isSet) {
        return IVRServiceUtils.setRemoteControl(sVRPlayService, isSet);
    }

    public static boolean setFullPathName(String fullPathName) {
        return IVRServiceUtils.setFullPathName(sVRPlayService, fullPathName);
    }

    public static String getFullPathName() {
        return IVRServiceUtils.getFullPathName(sVRPlayService);
    }

    public static boolean setEnterMode(int enterMode) {
        return IVRServiceUtils.setEnterMode(sVRPlayService, enterMode);
    }

    public static int getEnterMode() {
        return IVRServiceUtils.getEnterMode(sVRPlayService);
    }

    public static int pause() {
        return IVRServiceUtils.pause(sVRPlayService);
    }

    public static int stop(int index) {
        return IVRServiceUtils.stop(sVRPlayService, index);
    }

    public static int reset() {
        return IVRServiceUtils.reset(sVRPlayService);
    }

    public static int cancel(int index) {
        return IVRServiceUtils.cancel(sVRPlayService, index);
    }

    public static int getMountStatus(final int index) {
        return IVRServiceUtils.getMountStatus(sVRPlayService, index);
    }

    public static void setPlayServiceRemoteControl() {
        // Remote control is turned on only while play is active (status 4 or 6); otherwise nothing
        // is sent.
        if (IVRPlayServiceUtils.isPlayActive()) {
            IVRPlayServiceUtils.setRemoteControl(true);
        }
    }

    public static boolean setPlaySpeed(float speedValue) {
        return IVRServiceUtils.setPlaySpeed(sVRPlayService, speedValue);
    }
}
