/*
 * Runs a 3- or 10-second countdown screen and finishes with RESULT_OK when it reaches zero.
 * onResume starts the countdown through startTimer, which schedules a java.util.Timer task once
 * per second. Each tick posts a message to mHandler, and the handler updates the digit view on the
 * UI thread. Back, onPause, and unplugging the wired headset in record mode 1 all go through
 * handleBackKeyPress, which cancels the countdown and finishes without setting a result. The
 * default shared preference "timer_preference" is set to true in onCreate and back to false on
 * each exit path.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.hifirecorder.customview.TimerImageView;
import com.lge.hifirecorder.utils.NotchUtils;
import com.lge.hifirecorder.utils.VRAnimationUtils;
import com.lge.hifirecorder.utils.VRAudioUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.util.Timer;
import java.util.TimerTask;

public class VRTimerActivity extends Activity {

    private static final String TAG = "VRTimerActivity";
    private static final int TIMER_3SEC = 3;
    private static final int TIMER_10SEC = 10;
    /**
     * These message codes travel in msg.what from the timer thread to mHandler. INIT draws the
     * starting digit, START draws each later tick, and STOP removes the counter view.
     */
    private static final int TIMER_INIT_COUNTER = 0;
    private static final int TIMER_START_COUNTER = 1;
    private static final int TIMER_STOP_COUNTER = 2;
    private VRAudioUtils mAudioUtils;
    private int mCurrentTimerCount = 0;
    private View mCounterView = null;
    private int mTimerSetting = 0;
    /**
     * Holds the seconds still to show. The timer task decrements it, and it is reset to
     * mTimerSetting when the countdown ends or is stopped.
     */
    private int mTimerCaptureDelay;
    /**
     * True from startTimer until stopTimerShot or displayStopCounter clears it. onResume,
     * onConfigurationChanged and stopTimerShot all check it before acting.
     */
    private boolean mInTimerCountdown = false;
    private Timer mTimerCountDown = null;
    private int timervalue = 0;
    private TimerImageView iv_timer_num;
    /**
     * This Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread. The timer task posts here instead of touching views from its own
     * thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_INIT_COUNTER:
                    VRLog.i(TAG, "timer INIT msg.arg1 = " + msg.arg1);
                    displayInitCounter();
                    break;
                case TIMER_START_COUNTER:
                    VRLog.i(TAG, "timer START msg.arg1 = " + msg.arg1);
                    displayStartCounter(msg.arg1);
                    break;
                case TIMER_STOP_COUNTER:
                    VRLog.i(TAG, "timer STOP msg.arg1 = " + msg.arg1);
                    displayStopCounter();
                    break;
            }
        }
    };
    BroadcastReceiver mEarphonePlugReciever = null;
    private int mCurrentRecordMode = -1;
    /**
     * The drawable for count n sits at index n - 1, so updateTimerView can show counts 1 through
     * 10.
     */
    private int[] timerDrawable = {
            R.drawable.svg_timer_hifi_number_1,
            R.drawable.svg_timer_hifi_number_2,
            R.drawable.svg_timer_hifi_number_3,
            R.drawable.svg_timer_hifi_number_4,
            R.drawable.svg_timer_hifi_number_5,
            R.drawable.svg_timer_hifi_number_6,
            R.drawable.svg_timer_hifi_number_7,
            R.drawable.svg_timer_hifi_number_8,
            R.drawable.svg_timer_hifi_number_9,
            R.drawable.svg_timer_hifi_number_10
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Set the navigation bar color */
        getWindow().setNavigationBarColor(getColor(R.color.vr_navigator_background));
        NotchUtils.setFullscreenActivity(this, getWindow());
        setContentView(R.layout.timer_layout);
        Intent intent = getIntent();
        // If the extra is missing, the value is 0.
        timervalue = intent.getIntExtra("timervalue", 0);
        mAudioUtils = new VRAudioUtils(this);
        mAudioUtils.init(timervalue);
        addPreference(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Snapshot of the recording mode, read by the headset receiver. Only mode 1 makes
        // unplugging end the timer.
        mCurrentRecordMode = RecorderInfo.sRecordingMode;
        registerEarphoneReciever();
        // The 300 ms delay defers the start until after resume; the flag check stops a second
        // countdown if one is already running, and a screen that onPause has finished starts none.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (!mInTimerCountdown) {
                    VRLog.i(TAG, "onResume timer start");
                    startTimer(timervalue);
                } else {
                    VRLog.i(TAG, "onResume Timer is running");
                }

            }
        }, 300);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        VRLog.i(TAG, "onConfigurationChanged");
        // Only while counting down, the counter view is re-inflated so it picks up resources for
        // the new configuration. mCurrentTimerCount is then redrawn so the digit on screen is
        // kept.
        if (mInTimerCountdown) {
            NotchUtils.setFullscreenActivity(this, getWindow());
            LayoutInflater inflater;
            ViewGroup viewGroup = findViewById(R.id.layout_timer);
            if (viewGroup != null && mCounterView != null) {
                viewGroup.removeView(mCounterView);
                inflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                mCounterView = inflater.inflate(R.layout.timer_view, null);
                if (mCounterView != null) {
                    viewGroup.addView(mCounterView, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            if (mInTimerCountdown) {
                updateTimerView(mCurrentTimerCount);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VRLog.i(TAG, "-- onKeyUp() START --");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed on key up and ends the countdown without setting a result.
                handleBackKeyPress();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen by any route cancels the countdown and finishes the activity, so the
        // countdown never completes in the background.
        handleBackKeyPress();
        unRegisterEarphoneReciever();
    }

    /**
     *  Start timer
     *
     * @param timervalue countdown length in seconds
     */
    private void startTimer(int timervalue) {
        // Example with timervalue 3: the INIT message shows 3, then ticks at 1 s, 2 s and 3 s post
        // 2, 1 and 0. On the 0 tick the Timer is cancelled and sendResult runs.
        VRLog.i(TAG, "startTimerShot" + " - timervalue : " + timervalue);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCounterView = inflater.inflate(R.layout.timer_view, null);
        ViewGroup viewGroup = findViewById(R.id.layout_timer);
        if (viewGroup != null && mCounterView != null) {
            viewGroup.addView(mCounterView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        VRAudioUtils.setAudioFocus(getApplication(), true);
        mTimerSetting = timervalue;
        mTimerCaptureDelay = mTimerSetting;
        mAudioUtils.playTimerSound(mTimerCaptureDelay);
        mInTimerCountdown = true;
        mTimerCountDown = new Timer("timer_countdown");
        // Runs on the Timer's own thread once per second. It reads mTimerCaptureDelay before
        // deciding whether to decrement or finish.
        TimerTask task = new TimerTask() {
            public void run() {
                VRLog.i(TAG, "timer task (count down) " + mTimerCaptureDelay);
                addTimerMessage(TIMER_START_COUNTER, mTimerCaptureDelay);
                if (mTimerCaptureDelay > 0) {
                    mAudioUtils.playTimerSound(mTimerCaptureDelay);
                    mTimerCaptureDelay--;
                } else {
                    // The null check lets only the first zero tick cancel the Timer and call
                    // sendResult. stopTimerShot also nulls the field, so a tick racing a stop does
                    // not send a result.
                    if (mTimerCountDown != null) {
                        mTimerCountDown.purge();
                        mTimerCountDown.cancel();
                        mTimerCountDown = null;
                        sendResult();
                    }
                    mTimerCaptureDelay = mTimerSetting;
                }
            }
        };
        // INIT shows the full setting, and the decrement that follows makes the first tick show
        // the setting minus one.
        addTimerMessage(TIMER_INIT_COUNTER, mTimerCaptureDelay);
        mTimerCaptureDelay--;
        // The first tick fires 1 s after start, then every 1 s at a fixed rate.
        mTimerCountDown.scheduleAtFixedRate(task, 1000, 1000);
    }

    /**
     * Sets RESULT_OK with the extra "result" = "Ok" for the caller, then finishes the activity.
     */
    private void sendResult() {
        Intent resultValue = new Intent();
        resultValue.putExtra("result", "Ok");
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }

    /**
     * Only settings 3 and 10 have a starting image. Any other setting leaves the digit blank,
     * though mCurrentTimerCount is still recorded.
     */
    private void displayInitCounter() {
        if (mCounterView == null) {
            return;
        }
        int drawableId = 0;
        if (mTimerSetting == TIMER_3SEC) {
            drawableId = R.drawable.svg_timer_hifi_number_3;
        } else if (mTimerSetting == TIMER_10SEC) {
            drawableId = R.drawable.svg_timer_hifi_number_10;
        }
        mCurrentTimerCount = mTimerSetting;
        iv_timer_num = mCounterView.findViewById(R.id.timer_count);
        if (drawableId != 0 && iv_timer_num != null) {
            iv_timer_num.setImageResource(drawableId);
            VRAnimationUtils.setAnimation(this, iv_timer_num, R.anim.zoom);
        }
    }

    private void displayStartCounter(int timerCount) {
        // A count of 0 marks the last tick. Since timerDrawable has no image for zero, a STOP is
        // queued instead of drawing.
        if (timerCount == 0) {
            addTimerMessage(TIMER_STOP_COUNTER, 0);
            return;
        }
        updateTimerView(timerCount);
    }

    private void updateTimerView(int timerCount) {
        if (mCounterView == null) {
            return;
        }
        // The count is stored before the view lookup, so a configuration change can redraw the
        // same digit.
        mCurrentTimerCount = timerCount;
        if (timerCount > 0) {
            int drawableId = timerDrawable[timerCount - 1];
            TimerImageView iv_timer_num = mCounterView.findViewById(R.id.timer_count);
            if (iv_timer_num != null) {
                iv_timer_num.setImageResource(drawableId);
                VRAnimationUtils.setAnimation(this, iv_timer_num, R.anim.zoom);
            }
        }
    }

    /**
     *  To handle the behaviour of Back key
     *
     * @see #onKeyUp(int, KeyEvent)
     */
    private void handleBackKeyPress() {
        // Shared by Back, onPause and headset removal. If sendResult has not run, the caller
        // receives the default RESULT_CANCELED.
        addPreference(false);
        stopTimerShot();
        finish();
    }

    private void addTimerMessage(int type, int value) {
        // Message.obtain reuses a pooled message, and arg1 carries the count shown in the log and
        // used by START.
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = value;
        mHandler.sendMessage(msg);
    }

    private void releaseCounterView() {
        // mCounterView is cleared only after it has been removed from layout_timer.
        if (mCounterView != null) {
            ViewGroup viewGroup = findViewById(R.id.layout_timer);
            if (viewGroup != null) {
                viewGroup.removeView(mCounterView);
                mCounterView = null;
            }
        }
    }

    private void displayStopCounter() {
        releaseCounterView();
        if (mInTimerCountdown) {
            mInTimerCountdown = false;
        }
    }

    /**
     * Returns true only if a countdown was active. A second call finds the flag false and does
     * nothing.
     */
    private boolean stopTimerShot() {
        boolean cancelled = false;
        if (mInTimerCountdown) {
            // Gives back the audio focus that startTimer requested.
            VRAudioUtils.setAudioFocus(getApplicationContext(), false);
            if (mTimerCountDown != null) {
                mTimerCountDown.purge();
                mTimerCountDown.cancel();
                mTimerCountDown = null;
            }
            mTimerCaptureDelay = mTimerSetting;
            mInTimerCountdown = false;
            cancelled = true;
            // STOP is posted first, and then any START messages still queued are removed, so a
            // pending tick cannot redraw the counter after the stop.
            addTimerMessage(TIMER_STOP_COUNTER, 0);
            mHandler.removeMessages(TIMER_START_COUNTER);
        }
        return cancelled;
    }

    @Override
    public void onDestroy() {
        VRLog.d(TAG, "timer onDestroy");
        // After onPause has stopped the countdown, this call finds the flag false and only the
        // preference write and sound unload take effect.
        stopTimerShot();
        addPreference(false);
        mAudioUtils.unloadSoundFile();
        super.onDestroy();
    }

    private void registerEarphoneReciever() {
        if (mEarphonePlugReciever == null) {
            // Reacts only to headset plug broadcasts while the recording mode is 1, and exits when
            // no wired headset remains connected.
            mEarphonePlugReciever = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                        if (mCurrentRecordMode == 1) {
                            int state = intent.getIntExtra("state", -1);
                            if (!VRUtils.isWiredHeadsetOn(getApplicationContext())) {
                                VRLog.d(TAG, "Earphone removed, exiting timer activity");
                                handleBackKeyPress();
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mEarphonePlugReciever, intentFilter);
        }
    }

    private void unRegisterEarphoneReciever() {
        if (mEarphonePlugReciever != null) {
            unregisterReceiver(mEarphonePlugReciever);
            mEarphonePlugReciever = null;
            // Clears the mode snapshot; onResume reads it again before registering.
            mCurrentRecordMode = -1;
        }
    }

    private void addPreference(boolean val) {
        // commit writes synchronously, so the flag is stored before the method returns.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("timer_preference", val);
        editor.commit();
    }
}
