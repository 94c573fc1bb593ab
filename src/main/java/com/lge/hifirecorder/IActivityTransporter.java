/*
 * Contract extending IAudioManager's audio-path calls with accessors for shared recording state.
 * It covers bookmarks, preset, recording and loopback modes, studio-mode file paths and handlers,
 * and storage and disk-space checks. It also covers drawer and action bar state, dialogs, earphone
 * status, and values read from the recording service.
 */
package com.lge.hifirecorder;

import android.os.Handler;

public interface IActivityTransporter extends IAudioManager {
    // API to retrieve bookmarkTime
    long addBookmark();
    int getPresetMode();
    void setIsEverRecordingStart(boolean is);
    void setStudioMRAudioFilePath(String path);
    String getStudioMRAudioFilePath();
    void setStudioModeHandler(Handler handler);
    void setWaveHandler(Handler handler);
    void showStudioLoopingDialog(boolean action);
    boolean isInflatedView();
    void setInflatedView(boolean is);
    boolean checkDiskSpace(int status);
    int getStorageIndex();
    void setRecordingRestart(boolean is);
    void studioModeCancelToNormal(int recordingModeIndex);
    void setActionBarEnabled(boolean enabled);
    boolean getActionBarEnabled();
    void callAlertDialog(int flagDialog);
    void setDrawerOpen(boolean status);
    boolean isDrawerOpen();
    int getRecordingMode();
    void setRecordingMode(int mode);
    boolean isFreeFormActivity();
    // API to get EarPhonePlugged status
    int getEarPhonePluggedStatus();
    Handler getRecorderCommandHandler();
    boolean isActivityClearAll();
    boolean ignoreRecord();

    void setLoopback(int loopbackMode);
    void setPresetModes(int presetMode);
    /**
     * API for recording service
     */
    public int getServiceResourceStatus();
    public long getServiceRemainingTime();
    public long getServiceRecordingTime();
    public int getRecordServiceStatus();
    public int getRecordingEnterMode();
    public String getStudioMRFullPathName();
}
