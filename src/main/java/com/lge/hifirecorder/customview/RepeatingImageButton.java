/*
 * Press-and-hold repeats are driven from onTouchEvent. ACTION_DOWN records the start time, resets
 * the count and schedules mRepeater after the long-press timeout, and mRepeater then reposts
 * itself every mInterval while the view stays pressed. ACTION_UP or ACTION_CANCEL removes the
 * pending runnable. The repeat count, shared by the runnable and the touch handler, decides
 * whether the release becomes a click or is swallowed, and every other event still reaches
 * ImageButton.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that repeats while held. A tap is an ordinary click. Once the button has been
 * held for the long-press time, the listener gets onRepeat every interval until release, and the
 * release then gives onRepeatKeyUp instead of a click. Callbacks run on the UI thread.
 */
public class RepeatingImageButton extends ImageButton {

    private RepeatListener mListener = null;
    /**
     * Milliseconds between repeats, 500 until setRepeatListener gives another value; the first
     * repeat waits for the long-press timeout instead.
     */
    private long mInterval = 500;
    /**
     * elapsedRealtime at ACTION_DOWN, so the reported hold duration is unaffected by changes to
     * the wall clock.
     */
    private long mStartTime = 0;
    /**
     * Repeats since the last ACTION_DOWN; 0 means the release is still an ordinary tap.
     */
    private int mRepeatCount = 0;

    public RepeatingImageButton(Context context) {
        super(context);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface RepeatListener {
        /**
         * Called every interval while the button is held.
         * @param v the button
         * @param duration ms since the button went down
         * @param repeatcount 1 for the first repeat
         */
        void onRepeat(View v, long duration, int repeatcount);

        /** Called on release after at least one repeat. */
        void onRepeatKeyUp(View v);

        /** Called when the button goes down. */
        void onRepeatKeyDown(View v);

        /** Called when the gesture is cancelled. */
        void onRepeatKeyCancel(View v);
    }

    /**
     * A null listener still lets repeats run and count, so a long hold is still released without a
     * click, just with no callbacks.
     */
    public void setRepeatListener(RepeatListener l, long interval) {
        mListener = l;
        mInterval = interval;
    }

    private final Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            // Sliding off the button unpresses it and ends the repeats.
            if (!isPressed()) {
                return;
            }
            // Example: if the long-press timeout were 500 ms and the interval 500 ms, repeats
            // would fire at about 500, 1000 and 1500 ms with counts 1, 2 and 3.
            mRepeatCount++;
            if (mListener != null) {
                mListener.onRepeat(RepeatingImageButton.this,
                        SystemClock.elapsedRealtime() - mStartTime, mRepeatCount);
            }
            // Posting after the callback means a slow onRepeat delays later repeats instead of
            // letting them queue up.
            postDelayed(this, mInterval);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartTime = SystemClock.elapsedRealtime();
                mRepeatCount = 0;
                if (mListener != null) {
                    mListener.onRepeatKeyDown(this);
                }
                // ACTION_DOWN still reaches super below, which gives the view the pressed state
                // that mRepeater checks.
                postDelayed(mRepeater, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // Drops any pending repeat, so no onRepeat can arrive after the key-up callback.
                removeCallbacks(mRepeater);
                if (mRepeatCount > 0) {
                    // The hold already did the work: end the gesture without a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    mRepeatCount = 0;
                    if (mListener != null) {
                        mListener.onRepeatKeyUp(this);
                    }
                    // Returning here keeps the real ACTION_UP from super, which would otherwise
                    // fire the click.
                    return true;
                }
                // A release before the first repeat falls through to super and performs the normal
                // click.
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mRepeater);
                // Resetting the count makes the next gesture start as a tap.
                mRepeatCount = 0;
                if (mListener != null) {
                    mListener.onRepeatKeyCancel(this);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
