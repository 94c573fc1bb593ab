/*
 * Lights a green sensor lamp and a red peak lamp for the recorder's input level, polled from the
 * recorder's maximum amplitude. The constructor stores the orientation in a static field, and
 * initView looks up either one lamp pair (portrait) or four per-channel lamps (landscape), labels
 * them and builds five self-rescheduling Runnables held in static fields. After startMicIndicator
 * posts them on the helper's Handler, UpdateClockTask samples the amplitude every 10 ms into the
 * static left and right levels. The lamp tasks read those levels and paint their lamps, holding a
 * lit lamp 300 ms before checking again. stopMicIndicator does one last refresh, removes every
 * posted task and zeros the levels, so the call order is constructor, initView, then start and
 * stop.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.MicLevelUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRUtils;

import java.lang.ref.WeakReference;

/**
 * Instance fields keep the view lookups of one activity, while tasks, levels and orientation are
 * static and therefore shared by every instance of the helper.
 */
public class MicIndicatorUIHelper {

    private Activity mContext = null;
    private LinearLayout mIndicatorSensorLeft = null;
    private LinearLayout mIndicatorSensorRight = null;
    private LinearLayout mIndicatorPeakLeft = null;
    private LinearLayout mIndicatorPeakRight = null;

    private LinearLayout mIndicatorPeak = null;
    private LinearLayout mIndicatorSensor = null;

    private TextView mSensorLeftTextView = null;
    private TextView mSensorRightTextView = null;
    private TextView mPeakLeftTextView = null;
    private TextView mPeakRightTextView = null;

    private TextView mSensorTextView = null;
    private TextView mPeakTextView = null;

    private ImageView mSensorLeftImageView = null;
    private ImageView mSensorRightImageView = null;
    private ImageView mPeakLeftImageView = null;
    private ImageView mPeakRightImageView = null;

    private ImageView mPeakImageView = null;
    private ImageView mSensorImageView = null;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the helper; every task, and with it every view change, runs on that thread.
     */
    private final MicIndicatorHandler mHandler = new MicIndicatorHandler();

    /**
     * Each task reposts itself through these static fields rather than through this, so after a
     * later initView the running chain switches to the newly built task.
     */
    private static RPeakTask mRPeakTask;
    private static LPeakTask mLPeakTask;

    private static RSensorTask mRSensorTask;
    private static LSensorTask mLSensorTask;

    private static UpdateClockTask mUpdateClockTask;

    /**
     * Written by UpdateClockTask, refreshIndicatorSignals and stopMicIndicator and read by the
     * four lamp tasks; values come from MicLevelUtils and are compared against the thresholds
     * below.
     */
    private static int mLeftLevel = 0;
    private static int mRightLevel = 0;

    /**
     * Shared across instances: constructing a helper in another orientation changes which branch
     * the already running tasks take.
     */
    private static int mCurrentOrientation;

    /**
     * Milliseconds: a lit lamp stays lit at least HOLD_TIME before its level is checked again, an
     * unlit lamp is rechecked every REFRESH_TIME, and UpdateClockTask also samples every
     * REFRESH_TIME.
     */
    private static final int HOLD_TIME = 300;
    private static final int REFRESH_TIME = 10;

    /**
     * Levels must exceed these strictly: a level of 113 leaves the peak lamp grey and 114 turns it
     * red; 32 leaves the sensor lamp grey and 33 turns it green.
     */
    private static final int THRESHOLD_RED = 113;
    private static final int THRESHOLD_GREEN = 32;

    /**
     * Adds no message handling; serves only as the queue for postDelayed and removeCallbacks.
     */
    private static final class MicIndicatorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Right-channel peak lamp, posted only in landscape by startMicIndicator; in portrait its view
     * reference is null.
     */
    private static class RPeakTask implements Runnable {
        WeakReference<ImageView> peakRightWeakView;
        WeakReference<MicIndicatorHandler> mWeakHandler;

        public RPeakTask(ImageView view, MicIndicatorHandler handler) {
            this.peakRightWeakView = new WeakReference<>(view);
            this.mWeakHandler = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            ImageView view = peakRightWeakView.get();
            MicIndicatorHandler handler = mWeakHandler.get();
            // If the view or handler has been collected, neither branch reposts and the chain
            // ends. Example: mRightLevel 120 paints red and waits 300 ms, then a level of 40
            // paints grey and rechecks after 10 ms.
            if (mRightLevel > THRESHOLD_RED) {
                if (view != null && handler != null) {
                    view.setBackgroundResource(R.drawable.indicator_red);
                    handler.postDelayed(mRPeakTask, HOLD_TIME);
                }
            } else {
                if (view != null && handler != null) {
                    view.setBackgroundResource(R.drawable.indicator_grey);
                    handler.postDelayed(mRPeakTask, REFRESH_TIME);
                }
            }
        }
    }

    /**
     * Left-channel peak lamp; in portrait it drives the single peak lamp with the left level, in
     * landscape the left peak lamp.
     */
    private static class LPeakTask implements Runnable {
        WeakReference<ImageView> peakWeakLImageView;
        WeakReference<ImageView> peakWeakImageView;
        WeakReference<MicIndicatorHandler> mWeakHandler;

        public LPeakTask(ImageView peakLeftView, ImageView peakView, MicIndicatorHandler handler) {
            peakWeakLImageView = new WeakReference<>(peakLeftView);
            peakWeakImageView = new WeakReference<>(peakView);
            mWeakHandler = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            ImageView peakLeftView = peakWeakLImageView.get();
            ImageView peakView = peakWeakImageView.get();
            MicIndicatorHandler handler = mWeakHandler.get();
            // Unlike the right-channel task, this keeps reposting while the handler lives, even
            // when the lamp view for the current orientation has been collected.
            if (mLeftLevel > THRESHOLD_RED) {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (peakView != null) {
                        peakView.setBackgroundResource(R.drawable.indicator_red);
                    }
                } else {
                    if (peakLeftView != null) {
                        peakLeftView.setBackgroundResource(R.drawable.indicator_red);
                    }
                }
                if (handler != null) {
                    handler.postDelayed(mLPeakTask, HOLD_TIME);
                }
            } else {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (peakView != null) {
                        peakView.setBackgroundResource(R.drawable.indicator_grey);
                    }
                } else {
                    if (peakLeftView != null) {
                        peakLeftView.setBackgroundResource(R.drawable.indicator_grey);
                    }
                }
                if (handler != null) {
                    handler.postDelayed(mLPeakTask, REFRESH_TIME);
                }
            }
        }
    }

    /**
     * Right-channel sensor lamp, landscape only, with the same null and timing rules as RPeakTask
     * but turning green above THRESHOLD_GREEN.
     */
    private static class RSensorTask implements Runnable {
        WeakReference<ImageView> mSensorWeakRightImageView;
        WeakReference<MicIndicatorHandler> mWeakHandler;

        public RSensorTask(ImageView view, MicIndicatorHandler handler) {
            mSensorWeakRightImageView = new WeakReference<>(view);
            mWeakHandler = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            ImageView view = mSensorWeakRightImageView.get();
            MicIndicatorHandler handler = mWeakHandler.get();
            // A level such as 50 lights this lamp green for 300 ms while the peak lamp stays grey,
            // since 50 is above 32 but not above 113.
            if (mRightLevel > THRESHOLD_GREEN) {
                if (view != null && handler != null) {
                    view.setBackgroundResource(R.drawable.indicator_green);
                    handler.postDelayed(mRSensorTask, HOLD_TIME);
                }
            } else {
                if (view != null && handler != null) {
                    view.setBackgroundResource(R.drawable.indicator_grey);
                    handler.postDelayed(mRSensorTask, REFRESH_TIME);
                }
            }
        }
    }

    /**
     * Left-channel sensor lamp, and the single sensor lamp in portrait.
     */
    private static class LSensorTask implements Runnable {
        WeakReference<ImageView> mSensorWeakLeftImageView;
        WeakReference<ImageView> mSensorWeakImageView;
        WeakReference<MicIndicatorHandler> mWeakHandler;

        public LSensorTask(ImageView sensorLeftView, ImageView sensorView, MicIndicatorHandler handler) {
            mSensorWeakLeftImageView = new WeakReference<>(sensorLeftView);
            mSensorWeakImageView = new WeakReference<>(sensorView);
            mWeakHandler = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            ImageView sensorLeftView = mSensorWeakLeftImageView.get();
            ImageView sensorView = mSensorWeakImageView.get();
            MicIndicatorHandler handler = mWeakHandler.get();
            // Only the view of the current orientation is non-null, because initIndicatorSignals
            // fills just that orientation's views.
            if (mLeftLevel > THRESHOLD_GREEN) {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (sensorView != null) {
                        sensorView.setBackgroundResource(R.drawable.indicator_green);
                    }
                } else {
                    if (sensorLeftView != null) {
                        sensorLeftView.setBackgroundResource(R.drawable.indicator_green);
                    }
                }
                if (handler != null) {
                    handler.postDelayed(mLSensorTask, HOLD_TIME);
                }
            } else {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (sensorView != null) {
                        sensorView.setBackgroundResource(R.drawable.indicator_grey);
                    }
                } else {
                    if (sensorLeftView != null) {
                        sensorLeftView.setBackgroundResource(R.drawable.indicator_grey);
                    }
                }
                if (handler != null) {
                    handler.postDelayed(mLSensorTask, REFRESH_TIME);
                }
            }
        }
    }

    /**
     * Sampler that feeds mLeftLevel and mRightLevel; it never paints green or red itself, only
     * greys the lamps when input is inactive.
     */
    private static class UpdateClockTask implements Runnable {

        private WeakReference<Activity> weakContext;

        private WeakReference<ImageView> sensorWeakLImageView;
        private WeakReference<ImageView> peakWeakLeftImageView;

        private WeakReference<ImageView> sensorWeakRightImageView;
        private WeakReference<ImageView> peakWeakRightImageView;

        private WeakReference<ImageView> sensorWeakImageView;
        private WeakReference<ImageView> peakWeakImageView;

        WeakReference<MicIndicatorHandler> mWeakHandler;

        public UpdateClockTask(Activity activity,
                               ImageView sensorLeftView, ImageView peakLeftView,
                               ImageView sensorRightView, ImageView peakRightView,
                               ImageView sensorView, ImageView peakView,
                               MicIndicatorHandler handler) {
            weakContext = new WeakReference<>(activity);
            sensorWeakLImageView = new WeakReference<>(sensorLeftView);
            peakWeakLeftImageView = new WeakReference<>(peakLeftView);

            sensorWeakRightImageView = new WeakReference<>(sensorRightView);
            peakWeakRightImageView = new WeakReference<>(peakRightView);

            sensorWeakImageView = new WeakReference<>(sensorView);
            peakWeakImageView = new WeakReference<>(peakView);

            mWeakHandler = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            Activity activity = weakContext.get();
            ImageView sensorLeftView = sensorWeakLImageView.get();
            ImageView peakLeftView = peakWeakLeftImageView.get();
            ImageView sensorRightView = sensorWeakRightImageView.get();
            ImageView peakRightView = peakWeakRightImageView.get();
            ImageView sensorView = sensorWeakImageView.get();
            ImageView peakView = peakWeakImageView.get();

            MicIndicatorHandler handler = mWeakHandler.get();
            // While not recording, sampling continues only in idle loopback with mic setting index
            // 0 or the ASMR preset active; every other idle case takes the greying branch below.
            if (!IVRRecordServiceUtils.isRecording()) {
                // Short-circuiting means the mic setting and preset are read only in idle
                // loopback; mLeftLevel and mRightLevel keep their last values in this branch.
                if (!IVRRecordServiceUtils.isIdleLoopback() || (!(VRUtils.getMicSettingIndex(activity, "micvalue_preference") == 0) && !(VRCheckUtils.isPresetASMRMode()))) {
                    // The other orientation's references are null, so the orientation decides
                    // which weak references are greyed.
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (sensorLeftView != null) {
                            sensorLeftView.setBackgroundResource(R.drawable.indicator_grey);
                        }
                        if (peakLeftView != null) {
                            peakLeftView.setBackgroundResource(R.drawable.indicator_grey);
                        }
                        if (sensorRightView != null) {
                            sensorRightView.setBackgroundResource(R.drawable.indicator_grey);
                        }
                        if (peakRightView != null) {
                            peakRightView.setBackgroundResource(R.drawable.indicator_grey);
                        }
                    } else {
                        if (sensorView != null) {
                            sensorView.setBackgroundResource(R.drawable.indicator_grey);
                        }
                        if (peakView != null) {
                            peakView.setBackgroundResource(R.drawable.indicator_grey);
                        }
                    }
                    if (handler != null) {
                        handler.postDelayed(mUpdateClockTask, REFRESH_TIME);
                    }
                    return;
                }
            }

            // Reached while recording or in a qualifying loopback; one amplitude reading is split
            // by MicLevelUtils into the left and right levels.
            int amplitude = IVRRecordServiceUtils.getMaxAmplitude();

            mLeftLevel = MicLevelUtils.getAudioLevelLeft(amplitude);
            mRightLevel = MicLevelUtils.getAudioLevelRight(amplitude);
            if (handler != null) {
                handler.postDelayed(mUpdateClockTask, REFRESH_TIME);
            }
        }
    }

    /**
     * Overwrites the shared static orientation with the activity's current configuration.
     */
    public MicIndicatorUIHelper(Activity context) {
        mContext = context;
        Configuration config = mContext.getResources().getConfiguration();
        mCurrentOrientation = config.orientation;
    }

    /**
     * Must run after the activity's layout with these ids is in place and before startMicIndicator
     * or refreshIndicatorSignals, which use the views and tasks built here; a missing id gives
     * null and a NullPointerException on the first dereference.
     */
    public void initView() {
        // Portrait hides the layout_led_indicator container and looks up one peak and one sensor
        // container; landscape looks up four left and right containers.
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout layoutLedIndicator = (LinearLayout) mContext.findViewById(R.id.layout_led_indicator);
            layoutLedIndicator.setVisibility(View.GONE);

            // use indicator_red for peak meter
            mIndicatorPeak = (LinearLayout) mContext.findViewById(R.id.indi_peak);
            // use indicator_green for sensor meter
            mIndicatorSensor = (LinearLayout) mContext.findViewById(R.id.indi_sensor);
        } else {
            mIndicatorSensorLeft = (LinearLayout) mContext.findViewById(R.id.indi_left_sensor);
            mIndicatorSensorRight = (LinearLayout) mContext.findViewById(R.id.indi_right_sensor);
            mIndicatorPeakLeft = (LinearLayout) mContext.findViewById(R.id.indi_left_peak);
            mIndicatorPeakRight = (LinearLayout) mContext.findViewById(R.id.indi_right_peak);
        }

        // Labels first, then signals; both read the containers just found, each of which holds an
        // indicator_text and an indicator_image child.
        setIndicatorLabels();
        initIndicatorSignals();
    }

    private void initIndicatorSignals() {
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // imageview
            mSensorLeftImageView = (ImageView) mIndicatorSensorLeft.findViewById(R.id.indicator_image);
            mSensorRightImageView = (ImageView) mIndicatorSensorRight.findViewById(R.id.indicator_image);
            mPeakLeftImageView = (ImageView) mIndicatorPeakLeft.findViewById(R.id.indicator_image);
            mPeakRightImageView = (ImageView) mIndicatorPeakRight.findViewById(R.id.indicator_image);
        } else {
            mPeakImageView = (ImageView) mIndicatorPeak.findViewById(R.id.indicator_image);
            mSensorImageView = (ImageView) mIndicatorSensor.findViewById(R.id.indicator_image);
        }

        // All five tasks are built in either orientation; views of the other orientation are
        // passed as null and the tasks skip or stop on them.
        mRPeakTask = new RPeakTask(mPeakRightImageView, mHandler);
        mLPeakTask = new LPeakTask(mPeakLeftImageView, mPeakImageView, mHandler);
        mRSensorTask = new RSensorTask(mSensorRightImageView, mHandler);
        mLSensorTask = new LSensorTask(mSensorLeftImageView, mSensorImageView, mHandler);
        mUpdateClockTask = new UpdateClockTask(mContext, mSensorLeftImageView, mPeakLeftImageView,
                mSensorRightImageView, mPeakRightImageView,
                mSensorImageView, mPeakImageView, mHandler);
    }

    /**
     * Gives each container's indicator_text the sensor or peak label, per channel in landscape and
     * once each in portrait.
     */
    private void setIndicatorLabels() {
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSensorLeftTextView = (TextView) mIndicatorSensorLeft.findViewById(R.id.indicator_text);
            mSensorRightTextView = (TextView) mIndicatorSensorRight.findViewById(R.id.indicator_text);
            mPeakLeftTextView = (TextView) mIndicatorPeakLeft.findViewById(R.id.indicator_text);
            mPeakRightTextView = (TextView) mIndicatorPeakRight.findViewById(R.id.indicator_text);

            mSensorLeftTextView.setText(R.string.indicator_sensor);
            mSensorRightTextView.setText(R.string.indicator_sensor);
            mPeakLeftTextView.setText(R.string.indicator_peak);
            mPeakRightTextView.setText(R.string.indicator_peak);
        } else {
            mSensorTextView = (TextView) mIndicatorSensor.findViewById(R.id.indicator_text);
            mPeakTextView = (TextView) mIndicatorPeak.findViewById(R.id.indicator_text);

            mSensorTextView.setText(R.string.indicator_sensor);
            mPeakTextView.setText(R.string.indicator_peak);
        }
    }

    /**
     * Uses the tasks created by initView, so it must be called after it.
     */
    public void startMicIndicator() {
        // Removing before posting keeps a repeated start from queueing a second copy of a task,
        // which would double its rate.
        mHandler.removeCallbacks(mUpdateClockTask);
        mHandler.postDelayed(mUpdateClockTask, REFRESH_TIME);

        // Right-channel tasks are posted only in landscape; in portrait the left tasks drive the
        // single pair of lamps.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHandler.removeCallbacks(mRSensorTask);
            mHandler.postDelayed(mRSensorTask, REFRESH_TIME);

            mHandler.removeCallbacks(mRPeakTask);
            mHandler.postDelayed(mRPeakTask, REFRESH_TIME);
        }
        mHandler.removeCallbacks(mLSensorTask);
        mHandler.postDelayed(mLSensorTask, REFRESH_TIME);

        mHandler.removeCallbacks(mLPeakTask);
        mHandler.postDelayed(mLPeakTask, REFRESH_TIME);
    }

    /**
     * Order matters: the refresh runs while the levels still hold values, then every task is
     * dequeued, then the levels are zeroed so a later start reads 0 until the first new sample.
     */
    public void stopMicIndicator() {
        refreshIndicatorSignals();
        mHandler.removeCallbacks(mUpdateClockTask);
        mHandler.removeCallbacks(mLSensorTask);
        mHandler.removeCallbacks(mRSensorTask);
        mHandler.removeCallbacks(mLPeakTask);
        mHandler.removeCallbacks(mRPeakTask);
        mLeftLevel = 0;
        mRightLevel = 0;
    }

    /**
     * A one-shot form of UpdateClockTask's check that never reschedules: with active input it
     * resamples the levels, otherwise it greys the lamps directly.
     */
    void refreshIndicatorSignals() {
        // Counts idle loopback as active only when the mic setting index is 0, without the ASMR
        // preset check used by UpdateClockTask.
        if (IVRRecordServiceUtils.isRecording() || (IVRRecordServiceUtils.isIdleLoopback() && VRUtils.getMicSettingIndex(mContext, "micvalue_preference") == 0)) {
            int amplitude = IVRRecordServiceUtils.getMaxAmplitude();
            mLeftLevel = MicLevelUtils.getAudioLevelLeft(amplitude);
            mRightLevel = MicLevelUtils.getAudioLevelRight(amplitude);
        } else {
            // Uses the strong view fields of the current orientation, which initView must have
            // filled.
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mSensorLeftImageView.setBackgroundResource(R.drawable.indicator_grey);
                mPeakLeftImageView.setBackgroundResource(R.drawable.indicator_grey);
                mSensorRightImageView.setBackgroundResource(R.drawable.indicator_grey);
                mPeakRightImageView.setBackgroundResource(R.drawable.indicator_grey);
            } else {
                mSensorImageView.setBackgroundResource(R.drawable.indicator_grey);
                mPeakImageView.setBackgroundResource(R.drawable.indicator_grey);
            }
        }
    }

}
