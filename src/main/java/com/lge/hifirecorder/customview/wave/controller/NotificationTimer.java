/*
 * Background thread that polls the recording time and sends START_MARKER to the given handler at
 * most once, when the elapsed whole seconds equal the target set by setNotiStartTime. run reads
 * that target on every pass. stopThread interrupts the loop and drops any START_MARKER still
 * queued.
 */
package com.lge.hifirecorder.customview.wave.controller;

import android.os.Handler;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.utils.VRLog;

public class NotificationTimer extends Thread {
    public static final int START_MARKER = 5001;
    private Handler mHandler;
    private long mNotiMarkerStartTime;
    /**
     * Becomes true on the first loop pass and is not reset in this class.
     */
    public volatile boolean isThreadRunning = false;

    private String TAG = NotificationTimer.class.getSimpleName();

    public NotificationTimer(final Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void run() {
        boolean flag = false;
        // poll while recording or recording paused until the marker time is reached
        while ((IVRRecordServiceUtils.getServiceStatus() == 3
                || IVRRecordServiceUtils.getServiceStatus() == 5)
                && !flag && !isInterrupted()) {

            // Whole seconds compared for equality, so a match needs the loop to observe that exact
            // second.
            long recordDuration = IVRRecordServiceUtils.getRecordingTime() / 1000;

            isThreadRunning = true;
            if (recordDuration == mNotiMarkerStartTime) {
                VRLog.d(TAG, "started marker from notificaiton timer sending messsage");
                mHandler.sendEmptyMessage(START_MARKER);
                flag = true;
            }

        }
    }

    public void setNotiStartTime(long markerStartTime) {
        VRLog.d(TAG, "set time" + markerStartTime);
        this.mNotiMarkerStartTime = markerStartTime;
        if (mNotiMarkerStartTime > 0) {
            // Converts milliseconds to seconds with two seconds added; for example, 5300 gives
            // (5300 + 2000) / 1000 = 7. Zero or negative input is kept unconverted.
            mNotiMarkerStartTime = (mNotiMarkerStartTime + 2000L) / 1000;
        }

    }

    public void stopThread() {

        VRLog.d(TAG, "stop Notification Thread");
        // Interrupting ends the loop at its next condition check, and removing messages drops a
        // START_MARKER that was sent but not yet handled.
        this.interrupt();
        mHandler.removeMessages(START_MARKER);
    }

}
