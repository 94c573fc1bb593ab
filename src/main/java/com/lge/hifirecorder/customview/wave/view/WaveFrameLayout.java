/*
 * Builds and hosts the waveform timeline views in one of three modes: recording, playback or
 * trimming. The mode is read once from the play_mode and trim_mode XML attributes, and play wins
 * when both are set. Construction only derives cell metrics into a ScreenInfo that is shared
 * through a DrawHelper. The child views are built in onLayout once the width is known, and
 * onSizeChanged tears them down and clears the setup flag so the next layout rebuilds them.
 * Callers inject the animation manager, handlers and player or trimmer state before layout and
 * updateWaveArea run. updateWaveArea then pushes the file duration into every timeline view and
 * sets the preview marker range in millionths of that duration.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.abslayer.IPlayTrimController;
import com.lge.hifirecorder.customview.wave.abslayer.IPreviewProgress;
import com.lge.hifirecorder.customview.wave.abslayer.ITrimPlayerProgressState;
import com.lge.hifirecorder.customview.wave.controller.AnimationManager;
import com.lge.hifirecorder.customview.wave.controller.PlayerController;
import com.lge.hifirecorder.customview.wave.controller.ViewListener;
import com.lge.hifirecorder.customview.wave.controller.WaveQueryHandlerThread;
import com.lge.hifirecorder.customview.wave.model.BookMarkLoader;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.customview.wave.model.PlayerProgressState;
import com.lge.hifirecorder.customview.wave.model.ScreenInfo;
import com.lge.hifirecorder.customview.wave.model.TimeLine;
import com.lge.hifirecorder.listener.RecorderObserverData;
import com.lge.hifirecorder.listener.RecorderResizeEventUpdate;
import com.lge.hifirecorder.listener.SizeChangeListener;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;

public class WaveFrameLayout extends FrameLayout implements SizeChangeListener {
    private static final String TAG = WaveFrameLayout.class.getSimpleName();

    /**
     * Set in childViewConfigure to the view width minus twice the start padding. The timeline loop
     * keeps adding items until it passes this width.
     */
    private float mScreenWidth;
    private float mScreenHeight;

    private AnimationManager mAnimationManager;
    private WaveViewAnimator mWaveViewAnimator;
    private ViewListener mViewListener;
    private PlayerProgressState mPlayerProgressState;
    private ITrimPlayerProgressState mTrimmerProgressState;
    private IPlayTrimController mTrimController;
    private PlayerController mPlayerController;
    private IActivityTransporter mWaveCommunicator;
    private Handler mUiHandler;
    private PreviewUpdater mPreviewMarkerUpdater;
    private ScreenInfo mScreenInfo;
    private AudioProgressView mAudioProgressView;
    private MarkerView mMarkerView;
    private PreviewMarker mPreviewMarkerView;
    private PlayAudioView mPlayAudioView;

    /**
     * The mode passed to setManagerListener, which is forwarded to every timeline view it creates.
     */
    private int mRecordingStatus;
    /**
     * Set by setFileInfo and reset to zero by clearPlayerViews. Zero means no file is loaded.
     */
    private long mfileduration = 0;

    /**
     * Copied from the trimmer progress state in configureTrimmerScreen. A positive value turns on
     * the trim limit.
     */
    public long mTrimAvailableTime;

    private float mDensity;
    private float mCellWidth;
    private float mItemLength;

    /**
     * One timeline item spans this many cells, so mItemLength is five times the cell width.
     */
    private static final int NO_OF_CELLS = 5;

    private boolean mPlayMode = false;
    private boolean mTrimMode = false;
    /**
     * True only when setFileInfo received the same non-null path as the previous call.
     * updateWaveArea uses it to skip reconfiguration.
     */
    private boolean mSameFilePath = false;
    private boolean mWaveAreaUpdated = false;
    /**
     * Becomes true once updateWaveArea has configured the player or trimmer screen. While it is
     * false in play or trim mode, every onLayout posts a message to mUiHandler.
     */
    private boolean mConfigueDone = false;

    private String mFilePath;

    /**
     * Timeline views in index order. Each entry is also added as a child, so this list and the
     * children must be cleared together.
     */
    private ArrayList<TimeLineAnimationView> mViewList = new ArrayList<TimeLineAnimationView>();

    private Context mContext;
    private DrawHelper mDrawHelper;

    private WaveQueryHandlerThread mWaveHandlerThread;

    private boolean mLayoutAddBookMark = false;
    private boolean mLayoutShowBookMark = true;

    private boolean mTrimmerConfigurationChanged = false;
    /**
     * The trim limit as millionths of the file duration. 30 000 available out of 120 000 gives 250
     * 000.
     */
    private int mTrimmerLimitPercent;

    private boolean mFreeFormMode = false;
    private boolean mSizeChanged = false;
    private boolean mSwitchingState = false;
    private boolean mMultiWindowMode = false;

    private RecorderObserverData mRecorderObserverData;

    /**
     * Computed from resize events in sizeChangeListener and forced true in onSizeChanged during
     * active recording. It decides whether a resize tears down the timeline.
     */
    private boolean mWaveRedrawAgain = false;

    private BookMarkLoader mBookMarkLoader;

    /**
     * This constructor skips intilization, so no DrawHelper, animator or ScreenInfo is created.
     * Only the attribute constructor sets those up.
     */
    public WaveFrameLayout(Context context) {
        super(context);
    }

    public WaveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        intilization(context, attrs);
    }

    /**
     * Size events reach sizeChangeListener only while the view is attached. onDetachedFromWindow
     * unregisters.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VRLog.i(TAG, "onAttachedToWindow " + this );

        RecorderResizeEventUpdate.registerSizeChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VRLog.i(TAG, "onDetachedFromWindow " + this );

        if (mAnimationManager != null) {
            mAnimationManager.stopNotificationTimer();
        }

        VRLog.i(TAG, "mSizeChanged  = " + mSizeChanged);
        VRLog.i(TAG, "mFreeFormMode = " + mFreeFormMode);
        VRLog.i(TAG, "mSwitchingState = " + mSwitchingState);

        mSizeChanged = false;
        mFreeFormMode = false;
        mSwitchingState = false;

        RecorderResizeEventUpdate.unRegisterSizeChangeListener(this);
    }

    private void intilization(Context context, AttributeSet attrs) {
        // Creates the DrawHelper that every child view shares. It builds the ScreenInfo from
        // resource metrics and hands it to the helper for the chosen mode. Play mode takes
        // precedence over trim mode.
        VRLog.i("VRHifiRecorder", "intilization " + this );

        mContext = context;
        mDrawHelper = new DrawHelper();
        mWaveViewAnimator = new WaveViewAnimator(this, mContext, mDrawHelper);
        mPreviewMarkerUpdater = new PreviewUpdater(mContext);

        // The TypedArray is recycled in finally, even if reading an attribute throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaveFrameLayout, 0, 0);

        try {
            mPlayMode = a.getBoolean(R.styleable.WaveFrameLayout_play_mode, false);
            mTrimMode = a.getBoolean(R.styleable.WaveFrameLayout_trim_mode, false);
            mDrawHelper.setMode(mPlayMode, mTrimMode);
            VRLog.i(TAG, "mPlayMode" + mPlayMode);
            VRLog.i(TAG, "mTrimMode" + mTrimMode);
        } finally {
            a.recycle();
        }

        // createScreenInfo must run first, because setUpScreenInfo copies the density, cell width
        // and item length that it computes.
        createScreenInfo();
        setUpScreenInfo();

        if (mPlayMode) {
            updatePlayerDrawHelper();
        } else if (mTrimMode) {
            updateTrimmerDrawHelper();
        } else {
            updateRecorderDrawHelper();
        }

        if (mPlayMode) {
            VRLog.i(TAG, "doScreenSetup " + mPlayMode);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        VRLog.i(TAG, "on Layout width" + getWidth());

        if (!mScreenInfo.isIntialSetupDone()) {
            VRLog.i(TAG, "onLayout play mode " + mDrawHelper.isPlayMode());
            VRLog.i(TAG, "onLayout trim mode " + mDrawHelper.isTrimMode());
            VRLog.i(TAG, "-- onLayout we are making wave view again ");
            childViewConfigure();
            configureWaveAnimation();

            // The children were added during this layout pass, so each one is asked to lay out
            // again.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.requestLayout();
            }
        }

        // Message what 4 with arg 4001 is posted on every layout in play or trim mode until
        // mConfigueDone becomes true.
        if (!mConfigueDone && mPlayMode) {
            VRHandlerUtils.sendCommandMsg(mUiHandler, 4, 4001, 0);
        }

        if (!mConfigueDone && mTrimMode) {
            VRHandlerUtils.sendCommandMsg(mUiHandler, 4, 4001, 0);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        VRLog.i(TAG, "active ? " + IVRRecordServiceUtils.isRecordActive() + "which " + this);
        VRLog.i(TAG, "width " + w);
        VRLog.i(TAG, "old width " + oldw);
        VRLog.i(TAG, "height " + h);
        VRLog.i(TAG, "old height " + oldh);
        VRLog.i(TAG, "mWaveRedrawAgain " + mWaveRedrawAgain);

        // While the record service is active and the communicator reports an inflated view, any
        // size change is treated as a redraw.
        if (mWaveCommunicator != null && mWaveCommunicator.isInflatedView() && IVRRecordServiceUtils.isRecordActive()) {
            mWaveRedrawAgain = true;
            VRLog.i(TAG, "mWaveRedrawAgain changed to true " + mWaveRedrawAgain);
        }

        // && binds tighter than ||, so this reads as (size changed && redraw flag) || recording
        // inactive. With recording inactive, any size callback tears down the views. A height-only
        // change counts only in recorder mode. For example, in trim mode with the width kept at
        // 1080, the height going from 600 to 400, recording active and the flag set, nothing is
        // torn down.
        if ( ((oldw != w) || ((oldh != h) && !mTrimMode && !mPlayMode)) && mWaveRedrawAgain || !IVRRecordServiceUtils.isRecordActive()) {
            VRLog.i(TAG, "wave removed all views ");
            if (mAnimationManager != null) {
                mAnimationManager.stopAnimation();
            }

              // Children and mViewList are both cleared here. Both must be empty before
              // inValidateTimeLineUpView adds at index 0 again.
              removeAllViews();
              mViewList.clear();

            if (mWaveHandlerThread != null) {
                VRLog.i(TAG, " WaveHandler cancelWaveQuery");
                mWaveHandlerThread.cancelWaveQuery();
            }

            // Clearing this flag is what makes the next onLayout rebuild the children.
            mScreenInfo.setIntialSetupDone(false);

            if (mAnimationManager != null) {
                mAnimationManager.mMarkerAnimationIntilized = false;
            }
            mWaveAreaUpdated = false;
            mConfigueDone = false;
        }
    }

    private void updatePlayerDrawHelper() {
        mDrawHelper.setPlayerScreenInfo(mScreenInfo);
    }

    private void updateTrimmerDrawHelper() {
        mDrawHelper.setTrimmerScreenInfo(mScreenInfo);
    }

    private void updateRecorderDrawHelper() {
        mDrawHelper.setRecorderScreenInfo(mScreenInfo);
    }

    /**
     * Works only in recorder mode and needs mAnimationManager to be set already. If recording is
     * active and either clear-all or the redraw flag is set, it restarts the notification timer
     * and moves the timeline to the current recording time.
     */
    private void configureWaveAnimation() {
        if (!mPlayMode && !mTrimMode) {
            mWaveViewAnimator.setUpAnimatorInfo(
                    mContext.getResources().getDimension(R.dimen.wave_layout_gap_parent),
                    mContext.getResources().getDimension(R.dimen.wave_space_dimen));

            mAnimationManager.setUpViewAnimator(mWaveViewAnimator, mDrawHelper);

             mAnimationManager.createAnimation();

            if (IVRRecordServiceUtils.isRecordActive() && (IVRRecordServiceUtils.isClearAll() || mWaveRedrawAgain)) {
               VRLog.i(TAG, "start marker in notifcation timer");
               mAnimationManager.stopAndCreateNotificationTimerThread();
               refreshTimeLine();
            }
        }
    }

    private void childViewConfigure() {

        // Assumes equal padding on both sides. A width of 1080 with a start padding of 48 gives
        // 984.
        mScreenWidth = getWidth() - (getPaddingStart() * 2);
        mScreenHeight = getHeight();

        VRLog.i(TAG, "height" + mScreenHeight);
        VRLog.i(TAG, "width" + mScreenWidth);

        mScreenInfo.setScreenWidthHeight(mScreenWidth, mScreenHeight);
        // The flag is set before the children are built, so a layout triggered while they are
        // added does not rebuild them again.
        mScreenInfo.setIntialSetupDone(true);
        mScreenInfo.setHelperDimensions(mContext, mPlayMode || mTrimMode);

        updateDrawerHelper();

        intilizationView();
    }

    /**
     * Pushes the current ScreenInfo into the DrawHelper for the active mode, with the same
     * precedence as in intilization.
     */
    private void updateDrawerHelper() {
        if (mPlayMode) {
            VRLog.i(TAG, "updatePlayerDrawHelper");
            updatePlayerDrawHelper();
        } else if (mTrimMode) {
            VRLog.i(TAG, "updateTrimmerDrawHelper");
            updateTrimmerDrawHelper();
        } else {
            VRLog.i(TAG, "updateRecorderDrawHelper");
            updateRecorderDrawHelper();
        }
    }

    private void createScreenInfo() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mCellWidth = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_cell_width);
        // For example, a 40 px cell gives an item length of 200 px.
        mItemLength = mCellWidth * NO_OF_CELLS;
    }

    private void setUpScreenInfo() {
        mScreenInfo = new ScreenInfo();
        mScreenInfo.setDensity(mDensity);
        mScreenInfo.setCellWidth(mCellWidth);
        mScreenInfo.setItemLength(mItemLength);
    }

    /**
     * Not called from the layout flow. It adds a wrap-content child and registers it with the
     * animator and listener.
     */
    public void createBookMarkView() {
        BookMarkView bookMarkView = new BookMarkView(mContext, mDrawHelper);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(bookMarkView, params);
        bookMarkView.addAnimatorListener(mViewListener);
        mWaveViewAnimator.setBookMarkView(bookMarkView);
    }

    /**
     * The order of addView sets the drawing order: the timeline comes first and the markers draw
     * above it. Recorder mode gets a marker view. Play and trim modes get the audio view and the
     * preview marker.
     */
    private void intilizationView() {
        if (!mPlayMode && !mTrimMode) {
            inValidateTimeLineUpView();
            invalidateMarkerView();
        } else {
           inValidateTimeLineUpView();
           invalidatePlayAudioView();
           invalidatePreviewPlayMarker();
        }
    }

    private void invalidatePreviewPlayMarker() {
        // The marker starts invisible. sendPlayerMessage and needToShowPreviewMarker decide when
        // it is shown.
        mPreviewMarkerView = new PreviewMarker(mContext, mTrimMode, mDrawHelper);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mPreviewMarkerView, params);
        mPreviewMarkerView.setVisibility(View.INVISIBLE);
        mPreviewMarkerUpdater.setPreviewMarkerView(mPreviewMarkerView);
    }

    private void invalidatePlayAudioView() {
        mPlayAudioView = new PlayAudioView(mContext, mTrimMode, mDrawHelper);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPlayAudioView, params);
    }

    /**
     * Needs mPreviewMarkerView, so it works only after intilizationView has run in play or trim
     * mode. The marker stays hidden while the progress bar shows.
     */
    private void makeProgressBar() {
        mAudioProgressView =  new AudioProgressView(mContext);
        addView(mAudioProgressView.getProgressBarlayout());
        mAudioProgressView.showAudioProgressBar();
        mPreviewMarkerView.setVisibility(View.INVISIBLE);
    }

    private void inValidateTimeLineUpView() {
        // The first item starts one item length to the left of the first cell's end. With a 40 px
        // cell, 200 px items and a 984 px width, the items end at 40, 240, 440, 640, 840 and 1040.
        // The loop checks the previous end, so it stops after six items and the last one
        // overhangs.
        float lineX1 = mDrawHelper.getScreenInfo().getCellWidth() - mDrawHelper.getScreenInfo().getItemLength();
        float lineX2 =  0;
        TimeLine timeline;
        TimeLineAnimationView timeLineUpDown;
        int index = 0;
        int childCount = 0;

        // lineX2 starts at 0, so the body runs at least once whenever mScreenWidth is not
        // negative.
        while (lineX2 <= mScreenWidth) {
            timeline = new TimeLine();
            timeline.setStartPos(lineX1);
            lineX2 = lineX1 + mDrawHelper.getScreenInfo().getItemLength();
            timeline.setEndPos(lineX2);
            timeline.setTimeLineViewTag(index);

            timeLineUpDown = createTimeLineUpView(index, timeline);

            mWaveViewAnimator.createTimeLineAnimation(index, timeline, timeLineUpDown);
            if (mAnimationManager != null) {
                mAnimationManager.setTimeLineAnimatorList(index);
            }

            VRLog.i(TAG, "index = =" + index + " total length of one item = " + lineX2);

            lineX1 = lineX2;
            childCount++;
            index++;
        }

        // Stores the end of the last item, 1040 in the example, not the sum of the item lengths.
        mScreenInfo.setTotalTimeLineLength(lineX2);
        if ((mScreenInfo.getDrawMarkerLimit() > 0) && (mScreenWidth >= 0)) {
            // The repeat factor is round(limit / (end / items)) - 1. With a limit of 520 and 1040
            // / 6 ≈ 173.3, that gives 3 - 1 = 2. The width check keeps childCount at one or more,
            // so the division never hits zero.
            mDrawHelper.getScreenInfo().setNotificationRepeatFactor(Math.round(mScreenInfo.getDrawMarkerLimit() / (lineX2 / (childCount))) - 1 );
            updateDrawerHelper();
        }
    }

    /**
     * The index is both the view tag and the position in mViewList, and it must equal the list
     * size or add throws.
     */
    private TimeLineAnimationView createTimeLineUpView(int index, TimeLine timeline) {
        TimeLineAnimationView timeLineUpDown = new TimeLineAnimationView(mContext, true, mDrawHelper);
        timeLineUpDown.setWaveAnimator(mWaveViewAnimator);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLineUpDown.setLayoutParams(params);
        timeLineUpDown.setTag(index);

        if (IVRRecordServiceUtils.isRecordActive()) {
            timeLineUpDown.setTimeLineReDraw(mWaveRedrawAgain);
        }

        if (mWaveCommunicator != null) {
            timeLineUpDown.setRecordingMode(mRecordingStatus, mWaveCommunicator.getRecordingEnterMode());
        }

        // During recording, enter modes 4, 5 and 2 reset the future timeline. Other modes set the
        // shared notification start 2000 below the current recording time, and service status 5
        // sets the third flag.
        if (IVRRecordServiceUtils.isRecordActive()) {
            if (mWaveCommunicator != null && (mWaveCommunicator.getRecordingEnterMode() == 4
                    || mWaveCommunicator.getRecordingEnterMode() == 5 || mWaveCommunicator.getRecordingEnterMode() == 2)) {
                timeLineUpDown.resetFutureTimeLine(true);

            } else {
                AnimationManager.setNotiStartTime(IVRRecordServiceUtils.getRecordingTime() - 2000);
                if (IVRRecordServiceUtils.getServiceStatus() == 5) {
                    timeLineUpDown.notificationFutureTimeLine(true, false, true);
                } else {
                    timeLineUpDown.notificationFutureTimeLine(true, false, false);
                }
            }
        } else {
            // Outside recording, play and trim views keep their defaults and only recorder views
            // are reset.
            if (mPlayMode || mTrimMode) {
                if (mfileduration != 0) {
                   VRLog.i(TAG, "createTimeLineUpView");
                }
            } else {
                timeLineUpDown.resetFutureTimeLine(true);
            }
        }

        timeLineUpDown.addAnimatorListener(mViewListener);
        // The single | is a plain boolean OR, so both operands are evaluated.
        timeLineUpDown.timeLineinvalidate(timeline, mPlayMode | mTrimMode);

        mViewList.add(index, timeLineUpDown);
        addView(timeLineUpDown);

        return timeLineUpDown;
    }

    /**
     * The marker gets mWaveCommunicator, which stays null if only the three-argument
     * setManagerListener was used.
     */
    private void invalidateMarkerView() {
        mMarkerView = new MarkerView(mContext, mDrawHelper);
        mMarkerView.addListener(mViewListener, mWaveCommunicator);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mMarkerView, params);
        mMarkerView.setWaveHeight(mContext);

        mWaveViewAnimator.setMarkerView(mMarkerView);
    }

    /**
     * Also passes the communicator to the manager. The three-argument overload leaves
     * mWaveCommunicator as it was, which is why other methods check it for null.
     */
    public void setManagerListener(AnimationManager animationManager, ViewListener viewListener, int mode, IActivityTransporter waveCommunicator) {
        mAnimationManager = animationManager;
        mAnimationManager.setUpViewAnimator(mWaveViewAnimator);
        mAnimationManager.setTranspoter(waveCommunicator);
        mViewListener = viewListener;
        mRecordingStatus = mode;
        mWaveCommunicator = waveCommunicator;
    }

    public void setManagerListener(AnimationManager animationManager, ViewListener viewListener, int mode) {
        mAnimationManager = animationManager;
        mAnimationManager.setUpViewAnimator(mWaveViewAnimator);
        mViewListener = viewListener;
        mRecordingStatus = mode;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * A null path on either side never counts as the same file. The duration and path are stored
     * in every case.
     */
    public void setFileInfo(long value, String filePath) {
        if (mFilePath != null && filePath != null && filePath.equals(mFilePath)) {
            VRLog.i(TAG, "setFileInfo" + filePath);
            mSameFilePath = true;
        } else {
            mSameFilePath = false;
        }
        VRLog.i(TAG, "setFileInfo file flag" + mSameFilePath);
        mfileduration = value;
        mFilePath = filePath;
    }

    /**
     * Returns false at once when the same file is already configured and the layout is intact.
     * Otherwise it configures only when the audio view exists and timelines are present. In
     * recorder mode mPlayAudioView is never created, so only invalidate runs and the current flag
     * is returned.
     */
    public boolean updateWaveArea(WaveQueryHandlerThread waveHandler) {
        VRLog.i(TAG, "updateWaveArea");
        mWaveHandlerThread = waveHandler;

        if (mSameFilePath && mConfigueDone && mScreenInfo.isIntialSetupDone()) {
            return false;
        }

        if (mPlayAudioView != null && mViewList.size() > 0) {
            for (int index = 0; index < mViewList.size(); index++) {
                mViewList.get(index).setTotalDuration(mfileduration);
                mViewList.get(index).updateStartAndEndViewTimeLine();
            }

            if (mTrimMode) {
                configureTrimmerScreen();
            } else if (mPlayMode) {
                configurePlayerScreen();
            }

            VRLog.i(TAG, "update PlayAudioView");
            mConfigueDone = true;
        }

        invalidate();

        return mConfigueDone;
    }

    /**
     * Needs updateTrimmerInstance and a completed layout, because it dereferences the trimmer
     * state and the preview marker.
     */
    private void configureTrimmerScreen() {
        makeProgressBar();

        mTrimController.getBookmarkInfo();

        mTrimAvailableTime = mTrimmerProgressState.getTrimAvailableTime();

        // On a first configuration with a limit, the maximum, the limit and the end position are
        // all set to the limit. 30 000 out of 120 000 gives 250 000.
        if (mTrimAvailableTime > 0 && !mTrimmerConfigurationChanged) {
            mTrimmerLimitPercent = (int) (((double) mTrimAvailableTime / (double) mfileduration) * 1000000);
            VRLog.d(TAG, "mDuration = " + mfileduration);
            VRLog.d(TAG, "trimAvailabletime = " + mTrimAvailableTime);
            VRLog.d(TAG, "mTrimmerLimitPercent = " + mTrimmerLimitPercent);
            mPreviewMarkerView.setSelectedMaxValue(mTrimmerLimitPercent);
            mPreviewMarkerView.setSelectedLimitValue(mTrimmerLimitPercent);

            if (!mTrimmerConfigurationChanged) {
                VRLog.d(TAG, "mTrimmerConfigurationChanged ?  = " + mTrimmerConfigurationChanged);
                mTrimmerProgressState.setEndPositionPercent(mTrimmerLimitPercent);
            }
        } else {
            VRLog.d(TAG, "endPositionPercent = " + mTrimmerProgressState.getEndPositionPercent());
            // After a configuration change, or when there is no limit, the user's end position is
            // kept. Only an unset end of zero becomes the full 1 000 000.
            if (mTrimmerProgressState.getEndPositionPercent() == 0) {
                mTrimmerProgressState.setEndPositionPercent(1000000);
            }
            if (mTrimAvailableTime > 0) {
                mTrimmerLimitPercent = (int) (((double) mTrimAvailableTime / (double) mfileduration) * 1000000);
                mPreviewMarkerView.setSelectedLimitValue(mTrimmerLimitPercent);
            }
        }

        // Millionths are converted back to milliseconds. 500 000 × 60 000 / 1 000 000 = 30 000 ms.
        // The duration is a long, so the multiplication keeps long files from overflowing int.
        mTrimmerProgressState.setStartDurationMills(mTrimmerProgressState.getStartPositionPercent()
                * mfileduration / 1000000);
        mTrimmerProgressState.setEndDurationMills(mTrimmerProgressState.getEndPositionPercent()
                * mfileduration / 1000000);
        // Divides by 1e6 to get the marker's 0-to-1 scale, so 250 000 becomes 0.25.
        mPreviewMarkerView.setNormalizedMinValue(mTrimmerProgressState.getStartPositionPercent() / 1e6);
        mPreviewMarkerView.setNormalizedMaxValue(mTrimmerProgressState.getEndPositionPercent() / 1e6);
        mPreviewMarkerView.setNormalizedProgressValue(0);
        // The progress sits at the start of the selection only while the player is idle, and
        // otherwise stays at 0.
        if (IVRPlayServiceUtils.isIdle()) {
            mPreviewMarkerView.setNormalizedProgressValue(mTrimmerProgressState.getStartPositionPercent() / 1e6);
        }

        mPlayAudioView.setFilePath(mFilePath);
        mPreviewMarkerView.setDuration(mfileduration);
        mPlayAudioView.updateAudioView(mWaveHandlerThread);
    }

    /**
     * Needs updatePlayerInstance first. The controller is given the preview updater before the
     * progress bar and marker are set up.
     */
    private void configurePlayerScreen() {

        mPlayerController.init(mPreviewMarkerUpdater);

        makeProgressBar();

        mPlayerProgressState.setStartDurationMills(mPlayerProgressState.getStartPositionPercent()
                * mfileduration / 1000000);
        mPlayerProgressState.setEndDurationMills(mPlayerProgressState.getEndPositionPercent()
                * mfileduration / 1000000);
        mPreviewMarkerView.setNormalizedMinValue(mPlayerProgressState.getStartPositionPercent() / 1e6);
        mPreviewMarkerView.setNormalizedMaxValue(mPlayerProgressState.getEndPositionPercent() / 1e6);
        mPreviewMarkerView.setNormalizedProgressValue(0);

        if (IVRPlayServiceUtils.isIdle()) {
            mPreviewMarkerView.setNormalizedProgressValue(mPlayerProgressState.getStartPositionPercent() / 1e6);
        }

        // Applies any current bookmark to the start fields of the progress state.
        setBookmarkProgressPosition();

        mPlayAudioView.setFilePath(mFilePath);
        mPreviewMarkerView.setCursorLoader(mBookMarkLoader);
        mPreviewMarkerView.setDuration(mfileduration);
        mPlayAudioView.updateAudioView(mWaveHandlerThread);
    }

    public void setBookmarkProgressPosition() {
        // -1 is treated as having no current bookmark.
        if (VRGlbBookmark.getCurrentBookmarkPosition() != -1) {
            VRLog.d(TAG, " setBookmarkProgressPosition mDuration = " + mfileduration);
            mPlayerProgressState.setStartDurationMills(VRGlbBookmark.getCurrentBookmarkPosition());
            if (mfileduration > 0) {
                 // Here the bookmark position becomes millionths of the duration. A bookmark at
                 // 15 000 ms in a 60 000 ms file gives 250 000. The duration check prevents division by
                 // zero.
                 int progressbarPosition = (int) ((VRGlbBookmark.getCurrentBookmarkPosition() * 1000000) / mfileduration);
                 mPlayerProgressState.setStartPositionPercent(progressbarPosition);
            }
        }
    }

    public void setHandlerInfo(Handler handler, WaveQueryHandlerThread waveHandler) {
        mUiHandler = handler;
        mWaveHandlerThread = waveHandler;
    }

    public void updatePlayerInstance(PlayerController playercontroller, PlayerProgressState playerProgressState, BookMarkLoader bookMarkLoader) {
        mPlayerProgressState = playerProgressState;
        mPlayerController = playercontroller;
        mBookMarkLoader = bookMarkLoader;
    }

    public void updateTrimmerInstance(IPlayTrimController trimmerContoller, ITrimPlayerProgressState trimmerProgressState) {
        mTrimController = trimmerContoller;
        mTrimmerProgressState = trimmerProgressState;
    }

    /**
     * These player delegates all need updatePlayerInstance to have been called first.
     */
    public int startPreviewMarkerPlay() {
        return mPlayerController.startPlayer(true);
    }

    public int pausePreviewMarkerPlay() {
        return mPlayerController.pausePlayer();
    }

    public int stopPreviewMarkerPlay() {
        return mPlayerController.stopPlayer();
    }

    public int resetPreviewMarkerPlayerState() {
        return mPlayerController.resetPlayState();
    }

    public PreviewMarker getPreviewMarkerPlayView() {
        return mPreviewMarkerView;
    }

    public void updatePreviewMarkerPlay(boolean user) {
        mPlayerController.refreshPlayRange(user);
    }

    /**
     * Resets the file and configuration flags, silences the marker listener and resets the player.
     * Removing the children and clearing the setup flag makes the next layout rebuild them.
     */
    public void clearPlayerViews() {

        mFilePath = null;
        mfileduration = 0;
        mSameFilePath = false;
        mWaveAreaUpdated = false;
        mConfigueDone = false;

        mViewList.clear();
        if (mPreviewMarkerView != null) {
          mPreviewMarkerView.mlistenerEnabled = false;
        }

        if (mPlayerController != null) {
           mPlayerController.resetPlayState();
        }
        removeAllViews();
        mScreenInfo.setIntialSetupDone(false);
    }

    public void setWaveUpdated(boolean update) {
        mWaveAreaUpdated = update;
    }

    public boolean isWaveUpdated() {
        return mWaveAreaUpdated;
    }

    /**
     * Needs mAudioProgressView, which is created only by makeProgressBar.
     */
    public void clearCurrentWaveProcess() {
        mAudioProgressView.hideAudioProgressBar();
    }

    public int startAndSeekPreviewMarkerPlay() {
        return mPlayerController.startAndSeekPreviewMarkerPlay();
    }

    public int getTrimmerLimit() {
        return mTrimmerLimitPercent;
    }

    /**
     * Returns null until the play or trim views have been built.
     */
    public float[] getTrimmerWave() {
        if (mPlayAudioView == null) {
            return null;
        }
        return mPlayAudioView.getWaveDrawArray();
    }

    /**
     * Needs mAnimationManager from setManagerListener.
     */
    public void refreshTimeLine() {
        mAnimationManager.timeLineRefresh(IVRRecordServiceUtils.getRecordingTime(), false);
    }

    public void setWaveHeight() {
        if (mMarkerView != null) {
            mMarkerView.setWaveHeight(mContext);
        }
    }

    /**
     * Hides the progress bar and redraws the wave. Trim mode shows the marker at once. Play mode
     * shows bookmarks, hiding them when the id is an attach mode, and shows the marker only when
     * there is no current bookmark. Only play mode sets mWaveAreaUpdated.
     */
    public void sendPlayerMessage(int id) {
        if (mContext != null) {
            if (mAudioProgressView != null) {
                mAudioProgressView.hideAudioProgressBar();
            }

            if ((mPlayAudioView != null) && (mPreviewMarkerView != null)) {
                mPlayAudioView.invalidate();

                VRLog.i(TAG, "sendPlayerMessage mUiHandler" + mUiHandler);
                if (mTrimMode) {
                    mPreviewMarkerView.setVisibility(View.VISIBLE);
                } else {
                    if (VRCheckUtils.isAttachMode(id)) {
                        mBookMarkLoader.showBookMark(false, mLayoutAddBookMark);
                    } else {
                        mBookMarkLoader.showBookMark(mLayoutShowBookMark, mLayoutAddBookMark);
                        }
                    VRLog.i(TAG, "VRGlbBookmark.getCurrentBookmarkPosition()" + VRGlbBookmark.getCurrentBookmarkPosition());
                    if (VRGlbBookmark.getCurrentBookmarkPosition() == -1) {
                        mPreviewMarkerView.setVisibility(View.VISIBLE);
                    }
                    mWaveAreaUpdated = true;
                }
            }
        }
    }

    /**
     * Needs mPlayAudioView. Message 261 is posted with the close delay even when mContext is null.
     */
    public void errorPlayerMessage() {
        if (mContext != null) {
            if (mAudioProgressView != null) {
                mAudioProgressView.hideAudioProgressBar();
            }
            mPlayAudioView.invalidate();
        }
       VRHandlerUtils.sendCommandMsg(mUiHandler, 261, 0, 0, VRConstants.PLAY_CONTROL_CLOSE_INTERBAL);
    }

    public void setWaveConfiguration(boolean configue) {
        mConfigueDone = configue;
    }

    public boolean isWaveConfigure() {
        return mConfigueDone;
    }

    /**
     * When a preview marker exists, it receives every touch. addBatch appends a sample shifted
     * left by the padding, which becomes the event's current position. With 48 padding, a touch at
     * 300 reaches the marker as 252.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mPreviewMarkerView != null) {
            int paddingValue = getPaddingStart();
            VRLog.d(TAG, "padding:" + paddingValue);
            float pointerX = event.getX();
            VRLog.d(TAG,  "eventX:" + pointerX);
            event.addBatch(event.getEventTime(),
                    event.getX() - paddingValue,
                    event.getY(),
                    event.getPressure(),
                    event.getSize(),
                    event.getMetaState());
            return mPreviewMarkerView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public IPreviewProgress getPreviewUpdater() {
        return mPreviewMarkerUpdater;
    }

    /**
     * When this is true, configureTrimmerScreen keeps the existing end position instead of
     * resetting it to the limit.
     */
    public void setConfigurationchanged(boolean changed) {
        mTrimmerConfigurationChanged = changed;
    }

    /**
     * Before the wave is updated, the marker is hidden and flagged not to show. Afterwards only
     * the flag is cleared and the visibility is left as it was.
     */
    public void needToShowPreviewMarker() {
        if (!isWaveUpdated()) {
            if (mPreviewMarkerView != null) {
                VRLog.i(TAG, "marker invisible ");
                mPreviewMarkerView.setDontShowMarker(true);
                mPreviewMarkerView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mPreviewMarkerView != null) {
                VRLog.i(TAG, "make visible ");
                mPreviewMarkerView.setDontShowMarker(false);
            }
       }
    }

    public void clearViewList() {
        if (mViewList != null) {
            mViewList.clear();
        }
    }

    @Override
    public void sizeChangeListener(RecorderObserverData event) {

        mRecorderObserverData = event;
        if (mRecorderObserverData != null) {
            int eventType = mRecorderObserverData.getEventType();
            VRLog.i(TAG, "eventType = " + eventType);
            switch (eventType) {
            case 100:
                mSwitchingState = mRecorderObserverData.getSwitchingState();
                mSizeChanged = mRecorderObserverData.getResizeState();
                mFreeFormMode = mRecorderObserverData.getFreeFormState();
                mMultiWindowMode = mRecorderObserverData.getMultiWindowState();
                break;
            case 200:
                if (mRecorderObserverData.getFreeFormState()) {
                    mFreeFormMode = true;
                }
                mSwitchingState = false;
                mSizeChanged = false;
                mMultiWindowMode = false;
                break;
            case 300:
                mSizeChanged = mRecorderObserverData.getResizeState();
                mFreeFormMode = mRecorderObserverData.getFreeFormState();
                mSwitchingState = mRecorderObserverData.getSwitchingState();
                mMultiWindowMode = false;
                break;
            default :
                break;
            }
        }

        // Together these branches make mWaveRedrawAgain true exactly when switching or free-form
        // is set. The resize flag alone never sets it, and multi-window is ignored.
        if (mSizeChanged && mFreeFormMode) {
            mWaveRedrawAgain = true;
        }  else if (mSwitchingState || mFreeFormMode) {
            mWaveRedrawAgain = true;
        } else {
             mWaveRedrawAgain = false;
        }

        VRLog.i(TAG, "mWaveRedrawAgain  = " + mWaveRedrawAgain);
        VRLog.i(TAG, "mSizeChanged  = " + mSizeChanged);
        VRLog.i(TAG, "mFreeFormMode = " + mFreeFormMode);
        VRLog.i(TAG, "mSwitchingState = " + mSwitchingState);

    }

}
