/*
 * Drives the left and right volume gauges from a background thread. start creates one
 * VolumeBackGroundThread shared by all instances and feeds it mVolumeHandler. The handler reads
 * level pairs from each message's Bundle and applies them to the two CustomVolume views. stop
 * interrupts the thread, drops the shared reference, clears pending messages and resets both
 * gauges. init must run before stop or any handled message, since both dereference the gauge
 * views.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.VolumeBackGroundThread;
import com.lge.hifirecorder.customview.CustomVolume;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

public class VGUIHelper {

    private static final String TAG = "VGUIHelper";
    /**
     * Static, so a single thread serves every VGUIHelper; it posts to the handler of whichever
     * instance created it.
     */
    private static VolumeBackGroundThread sVolumeBackGroundThread;

    private Activity mContext = null;
    private CustomVolume mLeft;
    private CustomVolume mRight;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this helper, so gauge
     * updates run there and not on the volume thread.
     */
    Handler mVolumeHandler = new Handler() {

        // These keep the last received values; message 1 sets only the first pair, leaving the
        // right-side pair as it was.
        private int mVisible;
        private int mInvisible;
        private int mRVisible;
        private int mRInvisible;

        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // Message 1 applies one visible/invisible pair to both gauges, message 2
                    // applies separate left and right pairs, and any other code resets both gauges
                    // to their default view.
                    Bundle data = message.getData();
                    mVisible = data.getInt("visible");
                    mInvisible = data.getInt("invisible");

                    mLeft.updateView(mVisible, mInvisible);
                    mRight.updateView(mVisible, mInvisible);

                    break;
                case 2:
                    Bundle data1 = message.getData();
                    mVisible = data1.getInt("left_visible");
                    mInvisible = data1.getInt("left_invisible");
                    mRVisible = data1.getInt("right_visible");
                    mRInvisible = data1.getInt("right_invisible");

                    mLeft.updateView(mVisible, mInvisible);
                    mRight.updateView(mRVisible, mRInvisible);

                    break;
                default:
                    mLeft.updateDefaultView();
                    mRight.updateDefaultView();

                    break;
            }
        }
    };

    public VGUIHelper(Activity context) {
        mContext = context;
    }

    public void init() {
        mLeft = (CustomVolume) mContext.findViewById(R.id.left_volume_guage);
        mRight = (CustomVolume) mContext.findViewById(R.id.right_volume_guage);
    }

    public void start() {
        // A second start reuses the existing thread; the isAlive and isThreadRunning checks keep
        // start from being called twice on one Thread, which Java rejects with
        // IllegalThreadStateException.
        if (sVolumeBackGroundThread == null) {
            sVolumeBackGroundThread = new VolumeBackGroundThread(mVolumeHandler);
        }
        if(!sVolumeBackGroundThread.isAlive() && !sVolumeBackGroundThread.isThreadRunning) {
            sVolumeBackGroundThread.start();
        }

    }

    public void stop() {

        if ((sVolumeBackGroundThread != null) && (sVolumeBackGroundThread.isAlive())) {
            sVolumeBackGroundThread.interrupt();
        }

        // Cleared even when the thread was not alive, so the next start builds a fresh thread,
        // since a finished Java Thread cannot be restarted.
        sVolumeBackGroundThread = null;


        // Removing queued codes 1 to 3 keeps updates already in the queue from redrawing the
        // gauges after they are reset; code 3 would only reach the default reset branch.
        mVolumeHandler.removeMessages(1);
        mVolumeHandler.removeMessages(2);
        mVolumeHandler.removeMessages(3);

        mLeft.updateDefaultView();
        mRight.updateDefaultView();

    }

    public void refresh(boolean orientation) {
        // Orientation true always stops the gauges; false defers to the service status.
        if (orientation) {
            stop();
        } else {
            startBGThread();
        }
    }

    // Service status: 3 recording, 2 idle, 5 saving
    private void startBGThread() {

        // Status 3 starts the thread, status 2 or 5 stops it, and any other status leaves it as it
        // is.
        if (IVRRecordServiceUtils.getServiceStatus() == 3) {
            Log.i(TAG, "Start Volume Guage thread");
            start();
        }

        if (IVRRecordServiceUtils.getServiceStatus() == 2
                || IVRRecordServiceUtils.getServiceStatus() == 5) {
            Log.i(TAG, "Stop Volume Guage thread");
            stop();
        }

    }


    public void updateLoopBackVolumeGuage(boolean recordingStatus) {
        // The thread is always stopped first; a false recordingStatus restarts it with a new
        // thread, while true leaves both gauges at their default view.
        stop();
        if (!recordingStatus) {
            Log.i(TAG, "Start Loop Back Volume Guage thread");
            start();

        }
    }
}
