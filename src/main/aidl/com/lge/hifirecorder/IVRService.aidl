package com.lge.hifirecorder;

/** Binder interface of VRService: recording and playback commands; ServiceStub implements it. */
interface IVRService {
    int stop(int notForApp);
    int reset();
    boolean seek(int percent);
    int cancel(int notForApp);
    int record(int enterMode);
    long position();
    double positionPercent();
    int play(String fullPathName, int percent);
    int pause();
    long duration();
    long getRemainingTime();
    long getRecordingTime();
    int getMaxAmplitude();
    int getServiceStatus();
    void updatePresetInfo(int enterMode);
    int getStorageIndex();
    int getMountStatus();
    int getEnterMode();
    boolean getMicMainMode();
    int getLastError();
    boolean setEnterMode(int enterMode);
    boolean setServiceStatus(int serviceStatus);
    boolean setStorageIndex(int index);
    boolean setMaxBytesFromAttach(int value);
    boolean setMicMainMode(boolean bActivate);
    String getFullPathName();
    boolean setFullPathName(String fullPathName);
    boolean setRemoteControl(boolean value);
    int playToMills(String fullPathName, int millis);
    boolean seekToMills(long millis);
    int ready();
    int release();
    void setClearAllStatus(boolean status);
    boolean getClearAllStatus();
    void setRecorderReleaseProgress(boolean progress);
    boolean getRecorderReleaseProgress();
    long getLoopingRecordingTime();
    boolean setPlaySpeed(float speed);
    boolean getShortCutStatus();
    void setShortCutStatus(boolean shortCutStatus);
    void setRecordForegroundStatus(boolean sIsRecordingInForeground);
    boolean addBookmarkToHeader(String jsonObject, long startTime);
}
