/*
 * Polls the recorder's max amplitude every 20 ms while recording or idle loopback is on. It turns
 * the level into filled and empty block counts on two 24-block gauges, one per channel, and posts
 * them to the volume handler. The message's what is the current channel mode: mode 1 sends one
 * gauge's counts, and any other mode sends left and right counts. A falling level drops only one
 * block per tick, unless the gauge's threshold flag is set. While the recorder is being released,
 * pending messages 1 and 2 are removed and an empty message 3 is sent instead.
 */
package com.lge.hifirecorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.hifirecorder.customview.VolumeGuage;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.MicLevelUtils;
import com.lge.hifirecorder.utils.VRConfig;

public class VolumeBackGroundThread extends Thread {

    private static final String TAG = VolumeBackGroundThread.class.getSimpleName();
    private Handler mVolumeHandler;
    private VolumeGuage mLeftGuage = new VolumeGuage();
    private VolumeGuage mRightGuage = new VolumeGuage();
    /**
     * Divisor from level to blocks; for example, a level of 120 gives 120 / 5 = 24 blocks.
     */
    private float mFactor = 5.0f;
    /**
     * Starts at -1, so the first reading is always at least the previous value and is taken
     * without decay.
     */
    private int mPrevLVisible = -1;
    private int mPrevRVisible = -1;
    private static final int MAX_COLOR_BLOCKS = 24;
    private static final int MAX_AMPLITUDE = 127;
    private int mAmplitude;
    private Message mMsg;
    private int mMode;
    /**
     * Set on the first loop pass; until then calculateVisibleBlocks does nothing and returns
     * false.
     */
    private boolean isThreadAlive = false;
    public volatile boolean isThreadRunning = false;

    public VolumeBackGroundThread(Handler volumeHandler) {
        mVolumeHandler = volumeHandler;
    }

    /**
     * The mode given here is replaced on every loop pass by the global channel setting.
     */
    public VolumeBackGroundThread(Handler volumeHandler, int mode) {
        mVolumeHandler = volumeHandler;
        mMode = mode;
    }

    @Override
    public void run() {
        super.run();
        // The condition is checked again before each pass, so the thread ends once neither
        // recording nor loopback is active.
        while (IVRRecordServiceUtils.isRecording() || IVRRecordServiceUtils.isIdleLoopback()) {
            if (!isAlive() || isInterrupted()) {
                break;
            }
            try {
                isThreadRunning = true;
                isThreadAlive = true;
                // This sleep sets the refresh rate to roughly 50 gauge updates per second.
                Thread.sleep(20);
                mMode = VRConfig.sAudioChannelGeneral;
                if (!calculateVisibleBlocks()) {
                    if (mMode == 1) {
                        mMsg = mVolumeHandler.obtainMessage();
                        Bundle b1 = new Bundle();
                        b1.putInt("visible", mLeftGuage.getVisibleBlocks());
                        b1.putInt("invisible", mLeftGuage.getInvisibleBlocks());
                        mMsg.what = mMode;
                        mMsg.setData(b1);
                    } else {
                        mMsg = mVolumeHandler.obtainMessage();
                        Bundle b2 = new Bundle();
                        b2.putInt("left_visible", mLeftGuage.getVisibleBlocks());
                        b2.putInt("left_invisible", mLeftGuage.getInvisibleBlocks());
                        b2.putInt("right_visible", mRightGuage.getVisibleBlocks());
                        b2.putInt("right_invisible", mRightGuage.getInvisibleBlocks());
                        mMsg.what = mMode;
                        mMsg.setData(b2);
                    }
                    mVolumeHandler.sendMessage(mMsg);
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "VolumeBackground thread Interrupted Exception");
                isThreadAlive = false;
                isThreadRunning = false;
                // Restoring the interrupt flag makes the isInterrupted check at the top of the
                // next pass break the loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    // Returns true while the recorder is being released; the gauges are then reset instead of updated
    private boolean calculateVisibleBlocks() {
        boolean isReleaseInProgress = false;
        if (isThreadAlive) {
            isReleaseInProgress = ServiceInfo.sRecorderReleaseProgress;
            if (!isReleaseInProgress) {
                mAmplitude = IVRRecordServiceUtils.getMaxAmplitude();
                mLeftGuage.setVisibleBlocks(getDisplayCount());
                // The empty block count is 24 minus the filled count; for example, 10 filled
                // blocks leave 14 empty.
                if (mLeftGuage.getVisibleBlocks() != MAX_COLOR_BLOCKS) {
                    mLeftGuage.setInvisibleBlocks(MAX_COLOR_BLOCKS - mLeftGuage.getVisibleBlocks());
                } else {
                    mLeftGuage.setInvisibleBlocks(0);
                }
                mRightGuage.setVisibleBlocks(getDisplayRightCount());
                if (mRightGuage.getVisibleBlocks() != MAX_COLOR_BLOCKS) {
                    mRightGuage.setInvisibleBlocks(MAX_COLOR_BLOCKS - mRightGuage.getVisibleBlocks());

                } else {
                    mRightGuage.setInvisibleBlocks(0);
                }
                calculateAnimatedBlocks();
            } else {
                Log.i(TAG, "VolumeBackground thread default mode message");
                // Pending gauge updates are removed first, so none of them reach the handler after
                // message 3.
                mVolumeHandler.removeMessages(1);
                mVolumeHandler.removeMessages(2);
                mVolumeHandler.sendEmptyMessage(3);
            }
        }
        return isReleaseInProgress;
    }

    /**
     * When the new count is lower than the previous one and the threshold flag is off, the gauge
     * shows only one block fewer than before. For example, with a previous count of 20 and a new
     * reading of 8, the gauge shows 19 filled and 5 empty, then 18 on the next tick. Otherwise the
     * new count is kept as the previous value.
     */
    private void calculateAnimatedBlocks() {
        if (!(mPrevLVisible <= mLeftGuage.getVisibleBlocks()) && !mLeftGuage.isThreshold()) {
            mPrevLVisible--;
            mLeftGuage.setVisibleBlocks(mPrevLVisible);
            mLeftGuage.setInvisibleBlocks(MAX_COLOR_BLOCKS - mPrevLVisible);
        } else {
            mPrevLVisible = mLeftGuage.getVisibleBlocks();
        }
        if (!(mPrevRVisible <= mRightGuage.getVisibleBlocks()) && !mRightGuage.isThreshold()) {
            mPrevRVisible--;
            mRightGuage.setVisibleBlocks(mPrevRVisible);
            mRightGuage.setInvisibleBlocks(MAX_COLOR_BLOCKS - mPrevRVisible);
        } else {
            mPrevRVisible = mRightGuage.getVisibleBlocks();
        }
    }

    /**
     * A level of exactly 127 fills all 24 blocks. Any other level is divided by 5, truncated and
     * capped at 24. For example, 64 gives 12 and 126 gives 25, which is capped to 24.
     */
    private int getDisplayRightCount() {
        int rightAmplitude = MicLevelUtils.getAudioLevelRight(mAmplitude);
        int visibleBlocks = MAX_COLOR_BLOCKS;
        if (rightAmplitude != MAX_AMPLITUDE) {
            visibleBlocks = (int) (rightAmplitude / mFactor);
            if (visibleBlocks > MAX_COLOR_BLOCKS) {
                visibleBlocks = MAX_COLOR_BLOCKS;
            }
        }
        setThresholdValue(rightAmplitude, mRightGuage);
        return visibleBlocks;
    }

    public int getDisplayCount() {
        int leftAmplitude = MicLevelUtils.getAudioLevelLeft(mAmplitude);
        int visibleBlocks = MAX_COLOR_BLOCKS;
        if (leftAmplitude != MAX_AMPLITUDE) {
            visibleBlocks = (int) (leftAmplitude / mFactor);
            if (visibleBlocks > MAX_COLOR_BLOCKS) {
                visibleBlocks = MAX_COLOR_BLOCKS;
            }
        }
        setThresholdValue(leftAmplitude, mLeftGuage);
        return visibleBlocks;
    }

    /**
     * The flag is set only for levels exactly 32 or 113, and it lets the gauge drop at once
     * instead of decaying.
     */
    private void setThresholdValue(int amplitude, VolumeGuage volumeGuage) {
        if (amplitude == 32 || amplitude == 113) {
            volumeGuage.setThreshold(true);
        } else {
            volumeGuage.setThreshold(false);
        }
    }
}
