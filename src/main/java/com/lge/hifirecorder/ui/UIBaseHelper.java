/*
 * Drives the recorder screen's shared controls (timer text, remaining-time text, timer-notify
 * icon, bookmark, record and stop buttons, and the wave timeline) from a status number read off
 * mActivityTransporter, and turns presses into numbered command messages on mCmdHandler.
 * initUiComponents looks up the views and builds the AnimationManager and WaveFrameLayout.
 * refreshPresetMode and refreshRepeat then copy status, times and enter mode into fields through
 * getFromTransporter and route the status to per-view setters through setResourceStatus. The init,
 * refresh and clean steps do their shared work first and then call the matching mModeInflater
 * method, so mode-specific views are handled after the shared ones. cleanUiHelperViews nulls the
 * view references, so initUiComponents must run again before any later refresh.
 */
package com.lge.hifirecorder.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.hifirecorder.DrawableCache;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.RecorderInfo;
import com.lge.hifirecorder.ServiceInfo;
import com.lge.hifirecorder.VRServiceUtils;
import com.lge.hifirecorder.VRTimerActivity;
import com.lge.hifirecorder.customview.wave.controller.AnimationManager;
import com.lge.hifirecorder.customview.wave.controller.ViewListener;
import com.lge.hifirecorder.customview.wave.view.WaveFrameLayout;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.ThemeUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRMemoryUtils;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.hifirecorder.utils.VRTimerSettingsUtils;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

/**
 * Shared base for the recorder UI helpers. It holds no state of its own; every field it reads or
 * writes (views, mContext, mActivityTransporter, mCmdHandler, mAnimationController,
 * mPresetManager, mModeInflater) comes from AbstractUIHelper.
 */
public abstract class UIBaseHelper extends AbstractUIHelper {
    private static final String TAG = UIBaseHelper.class.getSimpleName();

    @Override
    public void initUiComponents() {
        // Base views must be found before mModeInflater initializes, because the inflater's views
        // sit in the same activity layout that this step has just prepared.
        baseUiHelperInitUiComponents();
        mModeInflater.intilizationView();
    }

    @Override
    public void refreshPresetMode() {
        // The snapshot has to come first: every setter below reads mServiceResourceStatus and
        // mRecordingEnterMode from fields, not from the transporter.
        getFromTransporter();
        baseUiHelperRefreshView();
        mModeInflater.refreshView();
        // Clears the shared orientation flag only after both the base and the mode-specific
        // refresh have run.
        mOrientation = false;
    }

    @Override
    public void refreshRepeat() {
        // A lighter refresh than refreshPresetMode. It touches only statuses 3 and 4 and does not
        // invalidate the options menu.
        getFromTransporter();
        baseUiHelperRefreshUpdate();
        mModeInflater.refreshRepeatUpdateView();
    }

    /**
     * Copies four values from the transporter into fields. They stay stale until the next call, so
     * refreshRecorderTimerUI uses the remaining time from the most recent snapshot.
     */
    public void getFromTransporter() {
        mRecordingEnterMode = mActivityTransporter.getRecordingEnterMode();
        mServiceResourceStatus = mActivityTransporter.getServiceResourceStatus();
        mRecordingTime = mActivityTransporter.getServiceRecordingTime();
        mRemainingTime = mActivityTransporter.getServiceRemainingTime();
    }

    private void baseUiHelperRefreshUpdate() {
        // Only statuses 3 and 4 have a repeat path; any other value leaves every view unchanged.
        switch (mServiceResourceStatus) {
            case 3:
                recordRefreshRepeat();
                break;
            case 4:
                pauseRefreshRepeat();
                break;
        }
    }

    private void recordRefreshRepeat() {
        // Passing false skips the button block in handleMemoryFullUI, so on this path the six
        // button views keep their current state.
        handleMemoryFullUI(false);
    }

    private void pauseRefreshRepeat() {
        // Refreshes the record layout, button and image together, because all three carry state
        // for status 4 (enabled flag, background, drawable, content description).
        setResourceStatus(R.id.recordButtonLayout, mServiceResourceStatus, null);
        setResourceStatus(R.id.recordButton, mServiceResourceStatus, null);
        setResourceStatus(R.id.recordImage, mServiceResourceStatus, null);
    }

    private void baseUiHelperRefreshView() {
        // Each branch handles the status-specific work. The button refresh and menu invalidation
        // after the switch run for every status, including values outside 1 to 5.
        switch (mServiceResourceStatus) {
            case 1:
                // Status 1 resets the timer text to the format of zero seconds. setTimerUI is then
                // reached with a recording time of 0L.
                setResourceStatus(R.id.timer, mServiceResourceStatus,
                        VRTimerUtils.getTimerFormat(mContext, 0L));
                break;
            case 2:
                idleRefresh();
                break;
            case 3:
                recordRefresh();
                break;
            case 4:
                pauseRefresh();
                break;
            case 5:
                savingRefresh();
                break;
        }
        handleMemoryFullUI(true);
        // Makes the activity rebuild its options menu, so menu items can follow the new status.
        mContext.invalidateOptionsMenu();
    }

    /**
     * Only a true argument updates the bookmark, stop and record views. Each view then picks its
     * state from the current status through setResourceStatus.
     */
    private void handleMemoryFullUI(boolean isPureRefresh) {
        if (isPureRefresh) {
            setResourceStatus(R.id.bookmarkButtonLayout, mServiceResourceStatus, null);
            setResourceStatus(R.id.stopButtonLayout, mServiceResourceStatus, null);
            setResourceStatus(R.id.stopImage, mServiceResourceStatus, null);
            setResourceStatus(R.id.recordButtonLayout, mServiceResourceStatus, null);
            setResourceStatus(R.id.recordButton, mServiceResourceStatus, null);
            setResourceStatus(R.id.recordImage, mServiceResourceStatus, null);
        }
    }

    private void savingRefresh() {
        stopWaveAnimation();
    }

    private void recordRefresh() {
        if (!VRConfig.sSupportHifiRecording) {
            // Without HiFi support, the action bar title is hidden on this path and shown again by
            // idleRefresh.
            mContext.getActionBar().setDisplayShowTitleEnabled(false);
        }

        // When the transporter reports a clear-all state, the timeline is refreshed before any
        // animation is resumed.
        if (mActivityTransporter.isActivityClearAll()) {
            if (mWaveFrameLayout != null) {
                mWaveFrameLayout.refreshTimeLine();
            }
        }
        // A marker animator left paused while the timeline itself has not started gets resumed
        // here; otherwise the resumeAnimation check below covers the timeline.
        if (!mAnimationController.isTimeLineStarted() &&
                mAnimationController.getMarkerAnimator() != null
                && mAnimationController.getMarkerAnimator().isPaused()) {
            mAnimationController.getMarkerAnimator().resume();
        }
        if (mAnimationController.isPause()) {
            mAnimationController.resumeAnimation();
        }
    }

    private void pauseRefresh() {
        if (mAnimationController != null) {
            // Pauses only when either the timeline or the marker is running, so an idle controller
            // is not asked to pause.
            boolean isStarted = mAnimationController.isTimeLineStarted()
                    || mAnimationController.isMarkerStarted();
            if (isStarted) {
                mAnimationController.pauseAnimation();
            }
        }
    }

    private void idleRefresh() {
        if (!VRConfig.sSupportHifiRecording) {
            mContext.getActionBar().setDisplayShowTitleEnabled(true);
            mContext.getActionBar().setTitle(
                    mContext.getResources().getString(R.string.audiorecorder_normal));
        }
        if (mAnimationController != null) {
            mAnimationController.doWeNeedToDimWaveLayout();
        }
        // The icon is hidden when the timer index is 0, in attach mode, or when the boolean
        // "timer_preference" is true (false if unset). Otherwise it is shown.
        SharedPreferences record_data = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean shortCutkey_preference = record_data.getBoolean("timer_preference", false);
        if (VRTimerSettingsUtils.getTimerSettingIndex(mContext, "Timervalue_preference") == 0
                || VRCheckUtils.isAttachMode(mRecordingEnterMode)
                || shortCutkey_preference == true) {
            mTimerNotifyImageView.setVisibility(View.GONE);
        } else {
            int timeValue = VRTimerSettingsUtils.getTimerSettingIndex(mContext, "Timervalue_preference");
            // Indexes 3 and 10 pick their own icon. Any other non-zero index keeps whatever image
            // the view already had, but the view is still made visible.
            switch (timeValue) {
                case 3:
                    mTimerNotifyImageView.setImageResource(R.drawable.ic_voicerecorder_timer_3);
                    break;
                case 10:
                    mTimerNotifyImageView.setImageResource(R.drawable.ic_voicerecorder_timer_10);
                    break;
                default:
                    break;
            }
            mTimerNotifyImageView.setVisibility(View.VISIBLE);
        }
        stopWaveAnimation();
        // Preset selector commands used here: 1 at init, 2 when recording begins or the countdown
        // starts, 3 on this status-2 refresh.
        mPresetManager.sendCommandToPresetSelector(3);
    }

    public void stopWaveAnimation() {
        if (mAnimationController != null) {
            boolean isStarted = mAnimationController.isTimeLineStarted()
                    || mAnimationController.isMarkerStarted();
            if (isStarted) {
                mAnimationController.stopAnimation();
            }
        }
    }

    /**
     * Both times are converted from milliseconds to whole seconds. For example, recordingTime
     * 65500 gives 65 for the timer format, and a remaining time of 90000 gives 90. setTimerUI also
     * receives the raw milliseconds.
     */
    protected void refreshRecorderTimerUI(long recordingTime) {
        setTimerUI(mServiceResourceStatus, VRTimerUtils.getTimerFormat(mContext,
                (recordingTime / 1000L)), recordingTime);
        setResourceStatus(R.id.remaining_timer, mServiceResourceStatus,
                VRTimerUtils.getRemainingTimerFormat(mContext, mRemainingTime / 1000L));
    }

    private void baseUiHelperInitUiComponents() {
        // Order matters: setLayoutForFreeform sets text sizes on the timer views that
        // recordTimerUI has just looked up, and waveIntilization needs mActivityTransporter
        // already set.
        recordTimerUI();
        userInterfaceButton();
        setLayoutForFreeform();
        waveIntilization();
        mPresetManager.sendCommandToPresetSelector(1);
    }

    private void setLayoutForFreeform() {
        mEmptySpace = (LinearLayout) mContext.findViewById(R.id.empty_layout);

        // Resizing applies only in freeform or multi-window mode, and only for the normal preset
        // or attach mode. Other modes keep the sizes and weights from the layout XML.
        if (VRUtils.isFreeformOrMultiWindowMode(mContext) &&
                (VRCheckUtils.isPresetNormalMode() ||
                        VRCheckUtils.isAttachMode(mActivityTransporter.getRecordingEnterMode()))) {
            // Set freeform Timer UI default text size.
            mTimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources()
                            .getDimensionPixelSize(R.dimen.voice_recorder_timecount_normal_freeform));

            //Set freeform Remaining Timer UI default text size.
            mRemainingTimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.voice_recorder_file_name_normal_freeform));

            if (mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                // set customized layout weight for freeform
                mEmptySpace = (LinearLayout) mContext.findViewById(R.id.empty_layout);
                // The four weights come from integer resources and split the portrait column
                // between the empty space, text-and-wave block, file text and wave card. Each cast
                // assumes the parent is a LinearLayout.
                LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams)
                        mEmptySpace.getLayoutParams();
                emptyParams.weight = mContext.getResources()
                        .getInteger(R.integer.ff_normal_recorder_black_space);
                mEmptySpace.setLayoutParams(emptyParams);
                mTextWaveLayout = (LinearLayout) mContext.findViewById(R.id.text_layout);
                LinearLayout.LayoutParams recorderParams = (LinearLayout.LayoutParams)
                        mTextWaveLayout.getLayoutParams();
                recorderParams.weight = mContext.getResources()
                        .getInteger(R.integer.ff_normal_recorder_sound_wave_area);
                mTextWaveLayout.setLayoutParams(recorderParams);
                mTextLayout = (LinearLayout) mContext.findViewById(R.id.file_text_layout);
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)
                        mTextLayout.getLayoutParams();
                textParams.weight = mContext.getResources()
                        .getInteger(R.integer.ff_normal_recorder_timer_area);
                mTextLayout.setLayoutParams(textParams);
                mWaveAreaLayout = (CardView) mContext.findViewById(R.id.wave_layout);
                LinearLayout.LayoutParams waveParams = (LinearLayout.LayoutParams)
                        mWaveAreaLayout.getLayoutParams();
                waveParams.weight = mContext.getResources()
                        .getInteger(R.integer.ff_normal_recorder_wave_area);
                mWaveAreaLayout.setLayoutParams(waveParams);
            } else {
                // In landscape outside freeform, keep the layout clear of the status bar.
                Display display = mContext.getDisplay();

                // The top margin is added only when not in freeform mode and the display is
                // rotated 90 or 270 degrees.
                if (!VRConfig.isFreeformMode(mContext) && isLandScapemode(display)) {
                    LinearLayout mainLayout =
                            (LinearLayout) mContext.findViewById(R.id.recorder_layout);
                    LinearLayout.LayoutParams mainParams =
                            (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                    mainParams.topMargin = (int) mContext.getResources()
                            .getDimension(R.dimen.avoid_statusbar_overlap);
                    mainLayout.setLayoutParams(mainParams);
                }
            }
        }
    }

    private boolean isLandScapemode(Display display) {
        // Rotation is measured from the display's natural orientation, so ROTATION_0 and
        // ROTATION_180 count as not landscape here.
        return display.getRotation() == Surface.ROTATION_90
                || display.getRotation() == Surface.ROTATION_270;
    }

    private void recordTimerUI() {
        mTimerTextView = (TextView) mContext.findViewById(R.id.timer);
        mRemainingTimerTextView = (TextView) mContext.findViewById(R.id.remaining_timer);
        mTimerNotifyImageView = (ImageView) mContext.findViewById(R.id.timer_notify);

        // An additional theme supplies its own typeface. Otherwise the font is loaded from the
        // asset path stored in the timerfontpath string resource.
        if (ThemeUtils.isAdditionalTheme(mContext)) {
            mTimerTextView.setTypeface(ThemeUtils.getThemeTypeFace(mContext));
        } else {
            // Timer default font.
            mTimerTextView.setTypeface(Typeface.createFromAsset(
                    mContext.getAssets(),
                    mContext.getString(R.string.timerfontpath)));
        }
    }

    /**
     * Each cast assumes the layout declares that view type; a mismatch throws ClassCastException
     * here at init rather than later.
     */
    private void userInterfaceButton() {
        mBookmarkButtonLayout = (FrameLayout) mContext.findViewById(R.id.bookmarkButtonLayout);
        mRecordButtonLayout = (FrameLayout) mContext.findViewById(R.id.recordButtonLayout);
        mRecordButton = (Button) mContext.findViewById(R.id.recordButton);
        mRecordImage = (ImageView) mContext.findViewById(R.id.recordImage);
        mStopButtonLayout = (FrameLayout) mContext.findViewById(R.id.stopButtonLayout);
        mStopImage = (ImageView) mContext.findViewById(R.id.stopImage);
        mStopButton = (Button) mContext.findViewById(R.id.stopButton);

        mBookmarkButtonLayout.setFocusable(true);
        mRecordButtonLayout.setFocusable(true);
        mStopButtonLayout.setFocusable(true);
    }

    private void waveIntilization() {
        // A new AnimationManager is created on each init. Its handler is given to the transporter
        // so that messages the transporter sends reach the wave animation.
        mAnimationController = new AnimationManager(mContext);
        mActivityTransporter.setWaveHandler(mAnimationController.getControllerHandler());
        mViewListener = new ViewListener(mContext, mAnimationController);
        mWaveFrameLayout =
                (WaveFrameLayout)mContext.findViewById(R.id.time_line);
        // The wave layout receives the current status straight from the transporter, because
        // getFromTransporter has not run yet at init time.
        mWaveFrameLayout.setManagerListener(mAnimationController, mViewListener,
                mActivityTransporter.getServiceResourceStatus(), mActivityTransporter);
    }

    /**
     * Dispatches by view id. formatTime is used only for the timer and remaining-timer ids, and
     * callers pass null for the rest. Ids not listed are ignored.
     */
    protected void setResourceStatus(int resID,
                                     int status, String formatTime) {
        switch (resID) {
            case R.id.timer:
                setTimerUI(status, formatTime, 0L);
                break;
            case R.id.remaining_timer:
                mRemainingTimerTextView.setText(formatTime);
                break;
            case R.id.bookmarkButtonLayout:
                setBookmarkButtonLayoutUI(status);
                break;
            case R.id.recordButtonLayout:
                setRecordButtonLayoutUI(status);
                break;
            case R.id.recordButton:
                setRecordButtonUI(status);
                break;
            case R.id.recordImage:
                setRecordImageUI(status);
                break;
            case R.id.stopButtonLayout:
                setStopButtonLayoutUI(status);
                break;
            case R.id.stopImage:
                setStopImageUI(status);
                break;
        }
    }

    void setTimerUI(int status, String formatTime, long recordingTime) {
        // recordingTime is in milliseconds and is divided by 1000 for markText. Callers from
        // setResourceStatus pass 0L, so markText gets 0 there.
        mTimerTextView.setText(VRTimerUtils.markText(mContext, formatTime, recordingTime / 1000L));
        // Status 4 makes the timer blink with R.anim.blink. Every other status clears any running
        // animation, so the blink stops as soon as the status changes.
        if (status == 4) {
            Animation anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
                    R.anim.blink);
            mTimerTextView.startAnimation(anim);
        } else {
            mTimerTextView.clearAnimation();
        }
    }

    private void setBookmarkButtonLayoutUI(int status) {
        switch (status) {
            case 1:
            case 3:
            case 4:
                // Bookmarks are limited to 50.
                if (ServiceInfo.sBookmarkNumber < 50) {
                    mBookmarkButtonLayout.setVisibility(View.VISIBLE);
                    mBookmarkButtonLayout.setEnabled(true);
                    mBookmarkButtonLayout.setFocusable(true);
                } else {
                    mBookmarkButtonLayout.setVisibility(View.VISIBLE);
                    mBookmarkButtonLayout.setEnabled(false);
                    mBookmarkButtonLayout.setFocusable(false);
                }
                break;
            default:
                // In every other status the bookmark button is removed from the layout, not just
                // disabled.
                mBookmarkButtonLayout.setVisibility(View.GONE);
                mBookmarkButtonLayout.setEnabled(false);
                mBookmarkButtonLayout.setFocusable(false);
        }
        // The ripple background is reapplied on every call, whatever the status.
        mBookmarkButtonLayout.setBackground(DrawableCache.getRecorderDrawables(mContext)
                .getSmallRippleBtn());
    }

    private void setRecordButtonLayoutUI(int status) {
        switch (status) {
            case 3:
                // In status 3 the layout is always visible. It is enabled only when RECORD_PAUSE
                // is on, the enter mode is not 3, and it is not the case that recording mode is 1
                // outside attach mode.
                if (VRConfig.RECORD_PAUSE
                        && 3 != mActivityTransporter.getRecordingEnterMode()) {
                    mRecordButtonLayout.setVisibility(View.VISIBLE);
                    if (mActivityTransporter.getRecordingMode() == 1
                            && !VRCheckUtils.isAttachMode(mRecordingEnterMode)) {
                        mRecordButtonLayout.setEnabled(false);
                        mRecordButtonLayout.setFocusable(false);
                    } else {
                        mRecordButtonLayout.setEnabled(true);
                        mRecordButtonLayout.setFocusable(true);
                    }
                } else {
                    mRecordButtonLayout.setVisibility(View.VISIBLE);
                    mRecordButtonLayout.setEnabled(false);
                    mRecordButtonLayout.setFocusable(false);
                }
                break;
            case 2:
            case 4:
            case 5:
                mRecordButtonLayout.setVisibility(View.VISIBLE);
                mRecordButtonLayout.setEnabled(true);
                // Only statuses 2, 4 and 5 set clickable back to true, which undoes
                // setClickable(false) from the countdown path in recordStart.
                mRecordButtonLayout.setClickable(true);
                mRecordButtonLayout.setFocusable(true);
                break;
            default:
                mRecordButtonLayout.setVisibility(View.VISIBLE);
                mRecordButtonLayout.setEnabled(false);
                mRecordButtonLayout.setFocusable(false);
                break;
        }
        // Click sounds play only in status 2. setRecordButtonUI repeats this rule, so the result
        // is the same whichever of the two runs last.
        if (status == 2) {
            mRecordButton.setSoundEffectsEnabled(true);
        } else {
            mRecordButton.setSoundEffectsEnabled(false);
        }
    }

    private void setRecordButtonUI(int status) {
        if (status == 2) {
            mRecordButton.setSoundEffectsEnabled(true);
        } else {
            mRecordButton.setSoundEffectsEnabled(false);
        }

        switch (status) {
            case 3:
                // Statuses 3, 2, 4 and 5 all use the same pressed large ripple. Only the content
                // description differs: pause for status 3, record for the others.
                mRecordButtonLayout.setBackground(DrawableCache.getRecorderDrawables(mContext)
                        .getLargeRippleBtnPressed());
                mRecordButton.setEnabled(true);
                mRecordButton.setContentDescription(mContext.getString(R.string.pause));
                break;
            case 2:
            case 4:
            case 5:
                mRecordButtonLayout.setBackground(DrawableCache.getRecorderDrawables(mContext)
                        .getLargeRippleBtnPressed());
                mRecordButton.setEnabled(true);
                mRecordButton.setContentDescription(mContext.getString(R.string.record));
                break;
            default:
                // Other statuses disable the button but leave the layout background as it was.
                mRecordButton.setEnabled(false);
                mRecordButton.setContentDescription(mContext.getString(R.string.record));
                break;
        }
    }

    private void setRecordImageUI(int status) {
        switch (status) {
            case 3:
                // Status 3 shows the pause drawable under the same conditions that enable the
                // record layout in setRecordButtonLayoutUI, and the record drawable, disabled,
                // otherwise.
                if (VRConfig.RECORD_PAUSE
                        && 3 != mActivityTransporter.getRecordingEnterMode()) {
                    mRecordImage.setImageDrawable(DrawableCache.getRecorderDrawables(mContext)
                            .getPauseDrawable());
                    if (mActivityTransporter.getRecordingMode() == 1
                            && !VRCheckUtils.isAttachMode(mRecordingEnterMode)) {
                        mRecordImage.setEnabled(false);
                    } else {
                        mRecordImage.setEnabled(true);
                    }
                } else {
                    mRecordImage.setImageDrawable(
                            DrawableCache.getRecorderDrawables(mContext).getRecordDrawable());
                    mRecordImage.setEnabled(false);
                }
                break;

            case 4:
                // Status 4 reapplies the orientation already requested, so it stays as it is,
                // while statuses 2 and 5 release it through releaseOrientation.
                mContext.setRequestedOrientation(mContext.getRequestedOrientation());
                mRecordImage.setImageDrawable(
                        DrawableCache.getRecorderDrawables(mContext).getRecordDrawable());
                mRecordImage.setEnabled(true);
                break;
            case 2:
            case 5:
                releaseOrientation();
                mRecordImage.setImageDrawable(
                        DrawableCache.getRecorderDrawables(mContext).getRecordDrawable());
                mRecordImage.setEnabled(true);
                break;
            default:
                // Other statuses only disable the image and keep whatever drawable it last had.
                mRecordImage.setEnabled(false);
                break;
        }
    }

    private void setStopButtonLayoutUI(int status) {
        // The stop control is shown only for statuses 3 and 4 and removed from the layout
        // otherwise.
        switch (status) {
            case 3:
            case 4:
                mStopButtonLayout.setVisibility(View.VISIBLE);
                mStopButtonLayout.setEnabled(true);
                mStopButtonLayout.setFocusable(true);
                break;
            default:
                mStopButtonLayout.setVisibility(View.GONE);
                mStopButtonLayout.setEnabled(false);
                mStopButtonLayout.setFocusable(false);
                break;
        }
        // The content description is chosen by recording mode, not by status: mode 1 outside
        // attach mode uses the studio stop string.
        if ((mActivityTransporter.getRecordingMode() == 1)
                && !VRCheckUtils.isAttachMode(mRecordingEnterMode)) {
            mStopButton.setContentDescription(
                    mContext.getString(R.string.sp_acc_studio_record_stop_button));
        } else {
            mStopButton.setContentDescription(
                    mContext.getString(R.string.sp_acc_stop_button));
        }
        mStopButtonLayout.setBackground(DrawableCache.getRecorderDrawables(mContext)
                .getSmallStopRippleBtn());
    }

    private void setStopImageUI(int status) {
        switch (status) {
            case 3:
            case 4:
                mStopImage.setEnabled(true);
                break;
            default:
                mStopImage.setEnabled(false);
        }
        mStopImage.setImageDrawable(DrawableCache.getRecorderDrawables(mContext).getStopDrawable());
    }

    @Override
    public void stopRecording() {
        // Returns early, doing nothing, when the record service status is 7 or the transporter
        // says to ignore record input.
        if (mActivityTransporter.getRecordServiceStatus() == 7
                || mActivityTransporter.ignoreRecord()) {
            return;
        }
        if (VRActiveStatus.isRecordActive(mActivityTransporter.getRecordServiceStatus())) {
            mAnimationController.stopAnimation();
            clearOrientationLockInfo();
            // Clears any pending message 2 before posting, so a repeated stop request leaves only
            // one queued command.
            mCmdHandler.removeMessages(2);

            // Delay the stop command so a recording lasts at least 1100 ms.
            long interval = 1100 - mActivityTransporter.getServiceRecordingTime();
            // Worked example: recording time 400 gives interval 700, so the command goes out 700
            // ms later. At 1500 the interval is -400 and the command is sent immediately.
            if (interval > 0) {
                mCmdHandler.removeMessages(2);
                VRHandlerUtils.sendCommandMsg(
                        mCmdHandler, 2, 2005, 0, interval);
            } else {
                VRHandlerUtils.sendCommandMsg(
                        mCmdHandler, 2, 2005, 0);
            }
        }
    }

    @Override
    public void freeFormStopRecord() {
        if (VRActiveStatus.isRecordActive(mActivityTransporter.getRecordServiceStatus())) {
            int command;
            // The command depends on the static RecorderInfo.sRecordingMode rather than the
            // transporter: mode 1 sends 2009, any other mode sends 2005. Unlike stopRecording,
            // there is no delay and the animation is not stopped.
            if (RecorderInfo.sRecordingMode == 1) {
                command = 2009;
            } else {
                command = 2005;
            }
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, command, 8);
        }
    }

    @Override
    public void addBookmark() {
        // Refreshes the button with the count as it stands before this add, so the button state
        // lags the new count until the next call.
        setBookmarkButtonLayoutUI(mServiceResourceStatus);
        if (ServiceInfo.sBookmarkNumber < 50) {
            long bookmark = mActivityTransporter.addBookmark();
            // A negative return from the transporter means no bookmark was added, so no view or
            // animator is created.
            if (bookmark > -1) {
                // In power saver mode a toast replaces the marker view and its animation.
                if (mAnimationController.checkPowerSaverMode()) {
                    mAnimationController.showBookMarkPowerModeToast(bookmark);
                } else {
                    mWaveFrameLayout.createBookMarkView();
                    mAnimationController.addBookMarkAnimator(bookmark);
                }
            }
        } else {
            // The limit message gets the number 50 through String.format.
            String toastDesString =
                    String.format(
                            mContext.getResources().getString(
                                    R.string.sp_not_allowed_bookmarks_NORMAL),
                            50);
            VRAccessUtils.toastMsg(mContext, toastDesString);
        }
    }

    @Override
    public void recordStart() {
        IVRRecordServiceUtils.release();
        mActivityTransporter.setRecordingRestart(false);
        IVRRecordServiceUtils.setRecordForegroundStatus(true);
        // The timer index is read once and reused both for the check and for the "timervalue"
        // extra.
        final int timeCon = VRTimerSettingsUtils.getTimerSettingIndex(mContext, "Timervalue_preference");
        // The countdown activity is used only for timer indexes 3 or 10, service status 2, outside
        // attach mode and with the microphone available. Any other case sends the record command
        // at once.
        if ((timeCon == 3 || timeCon == 10) && mActivityTransporter.getRecordServiceStatus() ==
                2 &&
                !VRCheckUtils.isAttachMode(mRecordingEnterMode)
                && VRCheckUtils.isMicAvailable(mContext)) {
            mTimerNotifyImageView.setVisibility(View.GONE);
            // The record layout stays unclickable until a later status refresh to 2, 4 or 5 sets
            // it clickable again.
            mRecordButtonLayout.setClickable(false);
            mPresetManager.sendCommandToPresetSelector(2);
            setRecordingOrientation(true);
            Intent recorderTimer = new Intent(mContext.getApplicationContext(),
                    VRTimerActivity.class);
            recorderTimer.putExtra("timervalue", timeCon);
            // The countdown activity is started for result with request code 10002, so its answer
            // comes back through the activity's onActivityResult.
            mContext.startActivityForResult(recorderTimer, 10002);
        } else {
            sendRecordCommandToUi();
        }
    }

    @Override
    public void sendRecordCommandToUi() {
        if (mActivityTransporter.ignoreRecord()) {
            return;
        }
        // Any queued message 2, including a delayed one from stopRecording, is dropped before the
        // new command is posted.
        mCmdHandler.removeMessages(2);
        // While the service status is 3, a press sends 2004 and pauses both the mode views and the
        // wave animation. Otherwise it tries to begin recording.
        if (mActivityTransporter.getRecordServiceStatus() == 3) {
            VRHandlerUtils.sendCommandMsg(
                    mCmdHandler, 2, 2004, 0);
            mModeInflater.pauseRecording();
            mAnimationController.pauseAnimation();
        } else {
            // An ongoing call blocks recording with a toast, and this check runs before the
            // storage check.
            if (VRSpecialCarrier.isCalling(mContext)) {
                VRAccessUtils.toastMsg(
                        mContext, R.string.sp_cannot_record_during_call_NORMAL);
                return;
            }
            // Memory full popup
            if (memoryFullPopupHandler()) {
                return;
            }
            mRecordButtonLayout.setClickable(true);
            if (!mStopButtonLayout.isEnabled()) {
                mStopButtonLayout.setEnabled(true);
                mStopButtonLayout.setFocusable(true);
            }
            // Focus moves to the stop control, which is then enabled whatever its previous state.
            mStopButtonLayout.requestFocus();

            // The battery check runs last, after the stop layout has already been enabled and
            // focused, so a low battery shows a toast but leaves those changes in place.
            if (VRServiceUtils.isBatteryAvailable(VRGlobals.getBatteryLevel())) {
                // Sent synchronously, unlike the other commands, so the animation and mode updates
                // below run only after the handler has taken it.
                VRHandlerUtils.sendCommandMsgSync(
                        mCmdHandler, 2, 2002, 0);
                // The marker starts from the button only when the timeline has not started, the
                // marker exists and is not paused, the activity is not in the clear-all state, and
                // no notification timer is running.
                if (!mAnimationController.isTimeLineStarted() &&
                        mAnimationController.getMarkerAnimator() != null
                        && !mAnimationController.getMarkerAnimator().isPaused()
                        && !mActivityTransporter.isActivityClearAll()
                        && !mAnimationController.isNotificationTimerIsRunning()) {
                    VRLog.d(TAG, "startmarker from button ");
                    mAnimationController.startMarker();
                }
                if (!mAnimationController.isNotificationTimerIsRunning()) {
                    VRLog.d(TAG, "resume animation from button ");
                    mAnimationController.resumeAnimation();
                }
                VRLog.d(TAG, "button pressed ");
                mModeInflater.startRecording();
                mPresetManager.sendCommandToPresetSelector(2);
                // Records on the transporter that recording has been started at least once.
                mActivityTransporter.setIsEverRecordingStart(true);
            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.sp_cannot_record_battery_low_NORMAL),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean memoryFullPopupHandler() {
        mActivityTransporter.getStorageIndex();
        // The first check applies only to storage index 0 with USAGE_EMMC on and no free system
        // memory, and it raises dialog 3101. Otherwise a failed checkDiskSpace for the current
        // enter mode raises dialog 3100.
        if (mActivityTransporter.getStorageIndex() == 0
                && VRConfig.USAGE_EMMC && !VRMemoryUtils.hasSystemMemoryFreeSpace()) {
            // System memory is full.
            if (mActivityTransporter.getRecordServiceStatus() == 5) {
                // When the service status is 5, command 2005 is posted before the dialog is shown.
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2005,
                        0);
            }
            mActivityTransporter.callAlertDialog(3101);
            // Returning true tells sendRecordCommandToUi to stop without starting a recording.
            return true;
        } else if (!mActivityTransporter.checkDiskSpace(mRecordingEnterMode)) {
            // Not enough disk space for this recording.
            if (mActivityTransporter.getRecordServiceStatus() == 5) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2005,
                        0);
            }
            mActivityTransporter.callAlertDialog(3100);
            return true;
        }
        return false;
    }

    @Override
    public void switchPresetHelperMode() {
        mModeInflater.switchHelperMode();
    }

    @Override
    public void cleanUiHelperViews() {
        // After this the button and timer views are null, so any refresh before the next
        // initUiComponents would throw NullPointerException.
        mWaveFrameLayout = null;
        mBookmarkButtonLayout = null;
        mRecordButtonLayout = null;
        mRecordButton = null;
        mRecordImage = null;
        mStopButtonLayout = null;
        mStopImage = null;
        mStopButton = null;
        mTimerTextView = null;
        mModeInflater.cleanChildUiHelper();
    }

    @Override
    public void releaseOrientation() {
        // Clears the orientation state kept by VRUtils, then lets the system pick the orientation
        // again with UNSPECIFIED.
        VRUtils.clearOrientation();
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
