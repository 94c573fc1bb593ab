/*
 * Keeps the time label of one time-line tick in step with a recording, driven by animator start,
 * repeat and cancel callbacks. Each view's Integer tag is its slot, and the label is computed as
 * whole seconds from the service's recording time plus an offset taken from that tag, then
 * formatted with or without an hour field. onAnimationStart chooses between rebuilding labels from
 * the notification start time kept in AnimationManager and resetting them to bare tag offsets;
 * onAnimationRepeat advances them each cycle; timeLineEnd stops and resets. A tag, setWaveAnimator
 * and addAnimatorListener must be in place before these run.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.abslayer.IAnimator;
import com.lge.hifirecorder.customview.wave.controller.AnimationManager;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.utils.VRLog;

public class TimeLineAnimationView extends TimeLineView implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorPauseListener {
    private static final String TAG = "TimeLineAnimationView";
    /**
     * Recording time captured in onAnimationStart; makeFutureTimeLine measures elapsed time from
     * it.
     */
    private long mStartTime = 0;
    /**
     * Zero after timeLineEnd or for attach modes 2, 4 and 5; any positive value makes
     * onAnimationRepeat use notification timing instead of elapsed time.
     */
    private long mStartNotiTime = 0;
    private long mUpdatedTime = 0;
    private long mPlayTotalDuration;
    public int mRecording;
    protected boolean mAnimation;
    private Context mContext;
    /**
     * Set by timeLineEnd and not cleared in this class, so after that onAnimationStart always
     * takes its reset branch.
     */
    private boolean mDiscard = false;

    private boolean mPowerSaveMode = false;
    private boolean mTimeLineViewRedraw = false;

    private WaveViewAnimator mWaveAnimator;
    private IAnimator mAnimatorListener;

    public TimeLineAnimationView(Context context, boolean textViewSupported, DrawHelper drawHelper) {
        super(context, textViewSupported, drawHelper);
        this.mContext = context;
    }

    public TimeLineAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VRLog.i(TAG, "onAttachedToWindow" + this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VRLog.i(TAG, "onDetachedFromWindow" + this);
    }

    public boolean isAnimation() {
        return mAnimation;
    }

    /*
     * Sets whether this time line is currently animating.
     */
    public void setTimeLineAnimation(boolean flag) {
        this.mAnimation = flag;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.mAnimation = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        VRLog.i(TAG, "onAnimationEnd");

    }

    @Override
    public void onAnimationPause(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Runs only while the service status is 3 and only for views whose tag does not exceed the
        // wave animator's index view; the label is rebuilt and the view redrawn once per animation
        // cycle.
        if (IVRRecordServiceUtils.getServiceStatus() == 3) {
            if ((Integer) this.getTag() <= mWaveAnimator.getIndexView()) {
                if (mStartNotiTime > 0) {
                    Log.i(TAG, "mStartNotiTime greater than Zero");
                    notificationFutureTimeLine(false, true, false);
                } else {
                    makeFutureTimeLine();
                }
                invalidate();
            }
        }
    }

    @Override
    public void onAnimationResume(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mAnimation = true;
        VRLog.i(TAG, "mTimeLineViewRedraw " + mTimeLineViewRedraw);
        // The rebuild branch applies when the timeline was not ended, recording is active, and one
        // of clear-all, power save or the redraw flag holds; each label then derives from the
        // shared notification start time.
        if (!mDiscard && IVRRecordServiceUtils.isRecordActive()
                && (IVRRecordServiceUtils.isClearAll() || isPowerSaveMode() || mTimeLineViewRedraw)) {
            Log.i(TAG, "onAnimationStart recreate case");
            mStartTime = IVRRecordServiceUtils.getRecordingTime();
            notificationFutureTimeLine(false, false, false);
        } else {
            Log.i(TAG, "onAnimationStart reset time ");
            // Both branches record the start time, but only views within the index view get their
            // label reset to the plain tag offset.
            mStartTime = IVRRecordServiceUtils.getRecordingTime();
            if ((Integer) this.getTag() <= mWaveAnimator.getIndexView()) {
                resetFutureTimeLine(false);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
    }

    public long getTotalDuration() {
        return mPlayTotalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        // Stored in whole seconds with truncation, for example 125,400 becomes 125, and anything
        // under 1000 becomes 0.
        mPlayTotalDuration = totalDuration / 1000;
        Log.i(TAG, "mPlayTotalDuration" + mPlayTotalDuration);
    }

    public void makeFutureTimeLine() {
        // Treats recording time as milliseconds; for example recording 65,400, start 5,000 and tag
        // 3 give (60,400 + 3,000) / 1000 = 63 seconds, shown as min 1, sec 3 in the short format.
        mUpdatedTime = (IVRRecordServiceUtils.getRecordingTime() - mStartTime + (Integer) this.getTag() * 1000) / 1000;
        long hour = mUpdatedTime / 3600;
        long min = (mUpdatedTime / 60) % 60;
        long sec = (mUpdatedTime % 60);
        if (hour > 0) {
            mTimeText = String.format(mContext.getResources().getString(R.string.timer_format),
                    hour, min, sec);
        } else {
            mTimeText = String.format(mContext.getResources().getString(R.string.timer_format_small),
                    min, sec);
        }
    }

    /**
     * reset reads the current recording time and publishes it to AnimationManager, repeat offsets
     * the recording time by the screen's repeat factor, and neither builds the label from
     * AnimationManager's notification start time; every path ends by formatting mUpdatedTime.
     */
    public void notificationFutureTimeLine(boolean reset, boolean repeat, boolean updateScreen) {
        if (reset) {
            long tm = IVRRecordServiceUtils.getRecordingTime();
            if (updateScreen) {
                // refreshTimeText already sets mUpdatedTime, so the formatting below reproduces
                // the same text.
                refreshTimeText(tm);
            } else {
                if (((Integer) this.getTag()) == 0) {
                    // first waveview timer display
                    mUpdatedTime = (tm + 1000) / 1000;
                } else {
                    // For example tag 3 and time 10,500 give 12,500 and a label of 12 seconds, and
                    // 12,500 is also what gets stored for this tag.
                    tm = tm + (((Integer) this.getTag() - 1) * 1000);
                    mUpdatedTime = tm / 1000;
                }
            }
            Log.d(TAG, "noti reset:" + this.getTag() + " update time:" + mUpdatedTime);
            AnimationManager.setNotificationTime((Integer) this.getTag(), tm);
        } else if (repeat) {
            // With a repeat factor of 2, tag 5 and recording time 40,200, this gives (40,200 +
            // 3,000) / 1000 = 43.
            mUpdatedTime = (IVRRecordServiceUtils.getRecordingTime() + ((Integer) this.getTag() -
                    mDrawHelper.getScreenInfo().getNotificationRepeatFactor()) * 1000) / 1000;
            Log.d(TAG, "noti repeat:" + this.getTag() + " update time:" + mUpdatedTime);
        } else {

            // The shared start time plus tag + 2 seconds, so tag 0 at a start time of 10,000 shows
            // 12.
            mUpdatedTime = (AnimationManager.getNotiStartTime() + ((Integer) this.getTag() + 2) *
                    1000) / 1000;
            Log.d(TAG, "noti refresh:" + this.getTag() + " update time:" + mUpdatedTime);
        }

        long hour = mUpdatedTime / 3600;
        long min = (mUpdatedTime / 60) % 60;
        long sec = (mUpdatedTime % 60);

        if (hour > 0) {
            mTimeText = String.format(mContext.getResources().getString(R.string.timer_format),
                    hour, min, sec);
        } else {
            mTimeText = String.format(mContext.getResources().getString(R.string.timer_format_small),
                    min, sec);
        }
        Log.i(TAG, "notificationResetTimeLine mTimeText" + mTimeText);
    }

    public void resetFutureTimeLine(boolean disContext) {
        // Because mUpdatedTime is zeroed first, the shown seconds equal just the tag offset.
        mUpdatedTime = 0;
        int mUpdatedTimeinSecond;
        // With disContext, tag 0 shows 1 second and any other tag shows tag minus 1, so tags 0 and
        // 1 both show 1; without it the label equals the tag, always in the short min and sec
        // format.
        if (disContext) {
            if (((Integer) this.getTag()) == 0) {
                // first = 0
                mUpdatedTimeinSecond = (int) (mUpdatedTime / 1000)
                        + ((Integer) this.getTag() + 1);
            } else {
                mUpdatedTimeinSecond = (int) (mUpdatedTime / 1000)
                        + ((Integer) this.getTag() - 1);
            }
        } else {
            mUpdatedTimeinSecond = (int) (mUpdatedTime / 1000) + (Integer) this.getTag();
        }
        int min = mUpdatedTimeinSecond / 60;
        int sec = mUpdatedTimeinSecond % 60;
        mTimeText = String.format(mContext.getResources().getString(R.string.timer_format_small), min,
                sec);
        Log.i(TAG, "mTimeText" + mTimeText);
    }

    public void addAnimatorListener(IAnimator animatorListener) {
        this.mAnimatorListener = animatorListener;
    }

    public void setRecordingMode(int recmode, int attachMode) {
        this.mRecording = recmode;
        // Attach modes 2, 4 and 5 clear the notification start time; any other mode, including -1,
        // stamps it with the current recording time.
        if (checkAttachMode(attachMode)) {
            setStartNotiTime(0);
        } else {
            setStartNotiTime(IVRRecordServiceUtils.getRecordingTime());
        }
    }

    private boolean checkAttachMode(int attachMode) {
        if (-1 != attachMode) {
            switch (attachMode) {

                case 4:
                case 5:
                case 2:
                    return true;
            }
        }
        return false;
    }

    public void setStartNotiTime(long startnotitime) {
        this.mStartNotiTime = startnotitime;
    }

    public boolean isPowerSaveMode() {
        return mPowerSaveMode;
    }

    public void setPowerSaveMode(boolean powerSaveMode) {
        this.mPowerSaveMode = powerSaveMode;
    }

    public void updateStartAndEndViewTimeLine() {
        // Tag 1 is the start label at zero; every other tag shows the whole playback duration.
        if ((Integer) this.getTag() == 1) {
            mUpdatedTime = 0;
        } else {
            mUpdatedTime = mPlayTotalDuration;
        }
        long hour = mUpdatedTime / 3600;
        long min = (mUpdatedTime / 60) % 60;
        long sec = (mUpdatedTime % 60);

        int screenViewTag;
        // checkScreenWidthView also sets the end-view flag the parent uses to right-align this
        // text.
        screenViewTag = checkScreenWidthView() ? (Integer) this.getTag() : -1;
        if ((Integer) this.getTag() == 1 || (Integer) this.getTag() == screenViewTag) {
            // True only when the stored duration is 0 seconds, so sec is forced to 1 for whichever
            // view reaches here.
            if (1000 > (mPlayTotalDuration * 1000)) {
                sec = 1;
            }
            if (hour > 0) {
                mTimeText = String.format(
                        mContext.getResources().getString(R.string.timer_format), hour, min, sec);
            } else {
                mTimeText = String.format(
                        mContext.getResources().getString(R.string.timer_format_small), min, sec);
            }
            Log.i(TAG, "TimeText in playtimeLine" + mTimeText);
            invalidate();
        }
    }

    public void refreshTimeText(long tm) {
        AnimationManager.setNotiStartTime(tm);
        // Also publishes tm as the shared notification start time; tag 0 adds 2 seconds and other
        // tags add tag + 1, so tag 2 at 10,500 shows 13.
        if (((Integer) this.getTag()) == 0) {
            // first waveview timer display
            mUpdatedTime = (tm + 1000 + 1000) / 1000;
        } else {
            mUpdatedTime = (tm + (((Integer) this.getTag() + 1) * 1000)) / 1000;
        }
        long hour = mUpdatedTime / 3600;
        long min = (mUpdatedTime / 60) % 60;
        long sec = (mUpdatedTime % 60);

        if (hour > 0) {
            mTimeText = String.format(mContext.getResources().getString(R.string.timer_format),
                    hour, min, sec);
        } else {
            mTimeText = String.format(mContext.getResources().getString(R.string.timer_format_small),
                    min, sec);
        }
    }

    public void setWaveAnimator(WaveViewAnimator waveWiew) {
        this.mWaveAnimator = waveWiew;
    }

    // animation end: reset time text and position
    public void timeLineEnd(boolean recEnd) {
        mAnimation = false;
        // Blocks the rebuild branch of onAnimationStart from here on.
        mDiscard = true;

        // Only the tag 1 view notifies the listener, with 300 and false; addAnimatorListener must
        // have been called first.
        if (this.getTag() == Integer.valueOf(1)) {
            mAnimatorListener.IAnimationEnd(300, false);
        }

        if ((Integer) this.getTag() <= mWaveAnimator.getIndexView()) {
            resetFutureTimeLine(true);
            mStartNotiTime = 0;
        }
        // Moves the tick back to its layout start position before redrawing.
        mTimeLineX = getStartPos();
        invalidate();
    }

    public void setTimeLineReDraw(boolean status) {
        this.mTimeLineViewRedraw = status;
        VRLog.i(TAG, "mTimeLineViewRedraw  = " + mTimeLineViewRedraw);
    }

}
