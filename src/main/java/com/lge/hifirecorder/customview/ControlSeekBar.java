/*
 * A vertical slider view that is drawn entirely on a canvas: a tinted nine-patch track, an
 * accent-tinted fill running from the cursor down to the bottom, tick marks, min/default/max
 * labels and a title. One of the init overloads must run before the first draw, because
 * initResources loads the drawables and works out the geometry (bar height, top offset, tick
 * spacing) that drawing, touch handling and value conversion all read. The cursor's vertical
 * position, mScrollPosition, is the state that drawing and input share. Dragging sets it from the
 * touch Y, clamps it and maps it to an integer value between min and max, with max at the top.
 * setProgress and updateCursorPositon map the other way, from a value to a position. A listener is
 * told about value changes and about touch release, and the current value survives state saving
 * through SavedState.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRUtils;

/**
 * The view registers itself as its own touch listener in init, so touches reach doTouchEvent only
 * after init has run.
 */
public class ControlSeekBar extends View implements View.OnTouchListener {
    protected final static String TAG = ControlSeekBar.class.getSimpleName();
    /**
     * Used as both divisor and multiplier in the allStepHeight computation in initResources.
     */
    protected static final int SMALL_STEPS_GRADATION_UNIT_COUNT = 28;

    /**
     * Fraction of the display's short side, added to the bar's horizontal center to place the
     * right-hand ticks; the left ticks mirror it.
     */
    protected final float AUDIO_CONTROL_BAR_STEP_Y = 0.013f;

    /**
     * Set in initResources to 0.08 in studio edit mode, otherwise 0.04, and multiplied by the bar
     * height to get mBarY.
     */
    protected float AUDIO_CONTROL_BAR_MARGIN_TOP;
    /**
     * Multiplies the absolute x of the left big ticks to get the x of the left small ticks.
     */
    protected final float AUDIO_CONTROL_BAR_SMALL_STEP_X = 0.95f;
    /**
     * Fraction of the display's short side that moves the labels left of the bar.
     */
    protected  final float AUDIO_CONTROL_BAR_TEXT_X = 0.03f;
    /**
     * Fraction of the display's short side added to the label baselines.
     */
    protected  final float AUDIO_CONTROL_BAR_TEXT_MARGIN  = 0.008f;

    protected Context mContext = null;
    protected NinePatchDrawable mBar;
    protected NinePatchDrawable mProgress;
    protected Drawable mCursor;
    protected int mCenterPositionX = 0;
    protected int mLayoutWidth = 0;
    protected int mLayoutHeight = 0;

    protected int mBarHeight = 0;
    protected float mGainBarHeight = 0;
    protected int mBarWidth = 0;

    protected int mBarHalfWidth = 0;
    protected float mBarHalfHeight = 0;

    /**
     * Integer inset from the bar's top and bottom that limits where the cursor can sit, computed
     * as half the bar height divided by STEP_COUNT.
     */
    protected int mStepInterval = 1;
    /**
     * Spacing between ticks, offset of the top tick below mBarY, and the inset at both ends of the
     * value-to-position mapping.
     */
    private float mGainStepInterval = 1;
    protected final int STEP_COUNT = 15;
    private final int GAIN_TOTAL_STEP_COUNT = 30;
    private final int GAIN_SMALL_STEP_COUNT = 28;
    protected int mCursorHalfWidth = 0;
    protected int mCursorHalfHeight = 0;
    /**
     * Cursor center Y in view coordinates; it is also the top edge of the progress fill.
     */
    protected int mScrollPosition = 0;
    protected int mMaxStep = 10;
    protected int mItemGap = 0;

    protected int mCurValue = 0;
    protected int mDefaultBarValue = 0;
    protected boolean mIsTouchMoving = false;

    protected Rect mCursorRect = new Rect();
    protected Paint mTitlePaint = null;
    private int mMaxValue = 0;
    private int mMinValue = 0;
    protected String mTitle = null;
    /**
     * Pixels per value unit, used to turn a value into a cursor position.
     */
    private float mStepPos = 0;
    public OnAudioControlBarListener mListener = null;
    protected int mBarX = 0;
    protected int mBarY = 0;
    protected CustomDrawable mStepDrawable = null;

    protected String mUnit = null;
    protected Paint mTextPaint = null;

    /**
     * The three label values are independent of the real range; they come only from setValue and
     * stay 0 until it is called.
     */
    private int mMinValueText;
    private int mMaxValueText;
    private int mDefaultValueText;
    private float mHeadingBarTitle;
    /**
     * Must be set before initResources runs, because that method picks the bar height and top
     * margin from it.
     */
    private boolean mStudioEditMode;

    public ControlSeekBar(Context context) {
        super(context);
        mContext = context;
    }

    public ControlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ControlSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * initResources resets mScrollPosition before this method adds the default-value offset to it.
     * Example: bar height 300, tick spacing 10, range 0..28 gives mStepPos = (300 - 20) / 28 = 10
     * px per unit.
     */
    public void init (int min, int max, int currentVaule) {
        setOnTouchListener(this);
        initResources();
        mMinValue = min;
        mMaxValue = max;
        mMaxStep = mMaxValue - mMinValue;
        mStepPos = (mGainBarHeight - mGainStepInterval * 2)/(float) (mMaxStep);
        mDefaultBarValue = currentVaule;
        // The result is (mBarY + mStepInterval) * 2 from initResources, plus (max - default) *
        // mStepPos, plus half the cursor height.
        mScrollPosition += (mMaxValue - mDefaultBarValue) * mStepPos + mCursorHalfHeight;
        Log.d(TAG, "init defautl mMaxValue = " + mMaxValue);
        Log.d(TAG, "init defautl mMinValue = " + mMinValue);
        Log.d(TAG, "init defautl mMaxStep = " + mMaxStep);
        Log.d(TAG, "init defautl mBarHeight = " + mBarHeight);
        Log.d(TAG, "init defautl mStepPos = " + mStepPos);
        Log.d(TAG, "init defautl mDefaultBarValue = " + mDefaultBarValue);
        Log.d(TAG, "init defautl value scroll position= " + mScrollPosition);
    }

    /**
     * Changes only the text labels drawn by drawStep; the range and the cursor are untouched.
     */
    public void setValue(int minValue , int maxValue, int defaultValue){
        mMinValueText = minValue;
        mMaxValueText = maxValue;
        mDefaultValueText = defaultValue;
    }

    protected void initResources() {
        mCursor = getContext().getDrawable(R.drawable.circle_controller_handle);
        mCursorHalfWidth = mCursor.getIntrinsicWidth() / 2;
        mCursorHalfHeight = mCursor.getIntrinsicHeight() / 2;

        mBar = (NinePatchDrawable) getContext().getDrawable(R.drawable.soundwave_slider_bg);
        mBar.setTint(getContext().getResources().getColor(R.color.vr_vguage_progress_backgroud));
        mProgress = (NinePatchDrawable) getContext().getDrawable(R.drawable.soundwave_slider_bg);
        mProgress.setTint(getContext().getResources().getColor(R.color.color_accent));
        mStepDrawable = new CustomDrawable(getContext());

        // Reads mStudioEditMode, so the six-argument init sets the mode before delegating here.
        AUDIO_CONTROL_BAR_MARGIN_TOP = mStudioEditMode ? (float) 0.08 : (float) 0.04;

        mBarWidth = getPx(getContext() , R.dimen.vr_max_width_seekbar);
        if(mStudioEditMode) {
            mGainBarHeight = mContext.getResources().getDimension(R.dimen.studio_editor_seekbar_height);
        } else {
            mGainBarHeight = mContext.getResources().getDimension(R.dimen.custom_layout_height);
        }
        // The truncated integer height is used for the drawable bounds and for clamping; the float
        // height is used for the tick and value math.
        mBarHeight = (int)mGainBarHeight;
        mBarY = (int)(mGainBarHeight * AUDIO_CONTROL_BAR_MARGIN_TOP);

        Log.d(TAG, "initResources mBarWidth= " + mBarWidth);
        Log.d(TAG, "initResources mBarHeight= " + mBarHeight);
        mBarHalfWidth = mBarWidth / 2;
        mBarHalfHeight = mGainBarHeight / 2;
        // Example: a bar height of 300 gives half height 150, and 150 / 15 = 10 px of inset.
        mStepInterval = (int)mBarHalfHeight / STEP_COUNT;
        // Example, if the tick drawable were 2 px high on a 300 px bar: (300 + 56) / 28 * 30 ≈
        // 381.4, gapValue ≈ 81.4 / 30 ≈ 2.71, and mGainStepInterval = (150 + 30) / 15 - 2.71 ≈
        // 9.29.
        float allStepHeight = (mGainBarHeight + (mStepDrawable.getIntrinsicHeight() * SMALL_STEPS_GRADATION_UNIT_COUNT )) / SMALL_STEPS_GRADATION_UNIT_COUNT * GAIN_TOTAL_STEP_COUNT;
        float gapValue = Math.abs(mGainBarHeight - allStepHeight) / (float) GAIN_TOTAL_STEP_COUNT;
        mGainStepInterval = ((mBarHalfHeight + (mStepDrawable.getIntrinsicHeight() * STEP_COUNT)) / STEP_COUNT) - gapValue;
        // Only a provisional value; init adds the default-value offset on top of it.
        mScrollPosition = (mBarY + mStepInterval) *2;
        Log.d(TAG, "init resource mBarHalfWidth = " + mBarHalfWidth);
        Log.d(TAG, "init resource mBarHalfHeight = " + mBarHalfHeight);
        Log.d(TAG, "init resource mBarY= " + mBarY);
        Log.d(TAG, "init resource mStepInterval= " + mStepInterval);
        Log.d(TAG, "initResources scroll position= " + mScrollPosition);
    }

    /**
     * Creates the label paint. Right alignment makes the label x in drawStep the text's right
     * edge. Labels are drawn only when mUnit is non-null, and that happens only through this
     * overload, which also creates the paint.
     */
    public void init (int min, int max, int currentVaule, String unit) {
        init(min, max, currentVaule);
        mUnit = unit;
        mTextPaint = new Paint();
        mTextPaint.setTextSize(getPx(getContext() , R.dimen.vr_gauge_step_textsize));
        mTextPaint.setColor(getContext().getColor(R.color.limiter_text_color));
        mTextPaint.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setAntiAlias(true);
    }

    /**
     * drawTitle draws nothing unless both mTitle and mTitlePaint are set, which only this overload
     * or the next one does.
     */
    public void init (int min, int max, int currentVaule, String title, String unit) {
        init(min, max, currentVaule, unit);
        mTitle = title;

        mTitlePaint = new Paint();
        if(mStudioEditMode) {
            mTitlePaint.setTextSize(getPx(getContext(), R.dimen.vr_gauge_studio_title_size));
        } else {
            mTitlePaint.setTextSize(getPx(getContext(), R.dimen.vr_gauge_title_size));
        }
        mTitlePaint.setColor(getContext().getColor(R.color.volume_guage_text));
        mTitlePaint.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Stores the mode first so initResources, called down the init chain, picks the studio
     * dimensions.
     */
    public void init(int min, int max, int currentVaule, String title, String unit, boolean studioEdit) {
        this.mStudioEditMode = studioEdit;
        init(min, max, currentVaule, title, unit);
    }

    public void setOnAudioControlBarListener (OnAudioControlBarListener l) {
        mListener = l;
    }

    /**
     * The layout is recomputed on every frame from the canvas size. The bar's left edge sits right
     * of center by twice the tick width. The cursor is drawn after the ticks, so it covers them.
     */
    @Override
    protected void onDraw (Canvas canvas) {
        mLayoutWidth = canvas.getWidth();
        mLayoutHeight = canvas.getHeight();
        Log.d(TAG, "onDraw mLayoutWidth= " + mLayoutWidth);
        Log.d(TAG, "onDraw mLayoutHeight= " + mLayoutHeight);
        mCenterPositionX = mLayoutWidth / 2;
        mBarX = mCenterPositionX + mStepDrawable.getIntrinsicWidth() * 2;
        Log.d(TAG, "onDraw mBarX= " + mBarX);
        drawBar(canvas);
        // Mirrors mIsTouchMoving into the view's selected state.
        setSelected(mIsTouchMoving);
        drawStep(canvas);
        drawCursor(canvas);
        drawTitle(canvas);
    }

    /**
     * The title baseline sits below the bar at bar height plus text height plus a top-margin
     * dimension. If that would reach the layout height, a heading dimension replaces the margin.
     * The title is centered on the bar's horizontal center.
     */
    protected void drawTitle(Canvas canvas) {
        if (mTitle != null && mTitlePaint != null) {
            mTitlePaint.setAntiAlias(true);
            Paint.FontMetrics fm = mTitlePaint.getFontMetrics();
            mHeadingBarTitle = fm.descent - fm.ascent;
            //mGainBarHeight + mHeadingBarTitle (margin) + margintop
            float titleHeight = mGainBarHeight + mHeadingBarTitle + getPx(getContext() , R.dimen.volume_guage_text_margintop) ;
            Log.d(TAG, "drawTitle mLayoutHeight= " + mLayoutHeight);
            Log.d(TAG, "drawTitle titleHeight= " + titleHeight);
            if(titleHeight >= mLayoutHeight){
                //mGainBarHeight + mHeadingBarTitle (margin)
                titleHeight = mGainBarHeight + mHeadingBarTitle + getPx(getContext() , R.dimen.vr_gauge_heading_seekbar) ;
            }
            Log.d(TAG, "drawTitle titleHeight= after = " + titleHeight);
            canvas.drawText(mTitle, mBarX + mBarHalfWidth, titleHeight, mTitlePaint);
        }
    }

    /**
     * The fill spans from the cursor center down to the bar bottom, so moving the cursor up (a
     * higher value) enlarges it.
     */
    protected void drawBar (Canvas canvas) {
        mBar.setBounds(mBarX, mBarY, mBarX + mBarWidth, mBarY + mBarHeight);
        mBar.draw(canvas);
        /* mProgress */
        mProgress.setBounds(mBarX, mScrollPosition, mBarX + mBarWidth, mBarY + mBarHeight);
        mProgress.draw(canvas);
    }

    /**
     * A cursor centered exactly at its own half height is nudged down by a quarter of its height,
     * and the field itself is changed. Example: half height 20 moves the position from 20 to 30.
     */
    protected void drawCursor (Canvas canvas) {
        if(mScrollPosition == mCursorHalfHeight) {
            mScrollPosition += mCursorHalfHeight / 2;
        }
        mCursorRect.set(mBarX + mBarHalfWidth - mCursorHalfWidth, mScrollPosition - mCursorHalfHeight,
                mBarX + mBarHalfWidth + mCursorHalfWidth, mScrollPosition + mCursorHalfHeight);
        Log.d(TAG, "drawCursor halfheight = " + mCursorHalfHeight);
        Log.d(TAG, "drawCursor scroll Positon = " + mScrollPosition);
        mCursor.setVisible(true, false);
        mCursor.setBounds(mCursorRect);
        mCursor.draw(canvas);
    }

    /**
     * step2x lies offset px right of the bar's center. bigStep1X works out to center minus offset,
     * so the left ticks (right edge at bigStep1X) and the right ticks (left edge at step2x) mirror
     * each other.
     */
    protected void drawStep (Canvas canvas) {
        /* drawStep Big Step */
        float step2x = mBarX + mBarHalfWidth + getSizeCalculatedByPercentage(mContext, false, AUDIO_CONTROL_BAR_STEP_Y);
        float bigStep1X = mBarX - (step2x -  (mBarX + mBarWidth));

        float stepY = mBarY + mGainStepInterval;
        float interval = mBarHalfHeight - mGainStepInterval;
        Log.d(TAG, "drawStep onDraw bigStep1X= " + bigStep1X);
        Log.d(TAG, "drawStep onDraw step2X= " + step2x);
        Log.d(TAG, "drawStep onDraw stepY= " + stepY);
        Log.d(TAG, "drawStep onDraw interval= " +  interval);
        /* bigStep: top, middle and bottom; the middle one only in studio edit mode */
        for (int i = 0; i < 3; i++) {
            mStepDrawable.setBounds(bigStep1X - mStepDrawable.getIntrinsicWidth(),
                    stepY + i * interval,
                    bigStep1X,
                    stepY + i * interval + mStepDrawable.getIntrinsicHeight());
            mStepDrawable.draw(canvas);

            mStepDrawable.setBounds(step2x,
                    stepY + i * interval,
                    step2x + mStepDrawable.getIntrinsicWidth(),
                    stepY + i * interval + mStepDrawable.getIntrinsicHeight());
            mStepDrawable.draw(canvas);
            if (!mStudioEditMode) {
                i++;
            }
        }

        /* Gain Step */
        if(!mStudioEditMode) {
            // Scales the absolute x coordinate, so the left small ticks' distance from the bar
            // depends on where the bar sits in the view.
            float gSmallStep1X = bigStep1X*AUDIO_CONTROL_BAR_SMALL_STEP_X;
            Log.d(TAG, "drawStep onDraw smallStep1X= " + gSmallStep1X);

            // Draws 29 short ticks per side at 40% of the tick width, spaced mGainStepInterval
            // apart between the top and bottom big ticks.
            for (int i = 1; i < GAIN_TOTAL_STEP_COUNT; i++) {
                mStepDrawable.setBounds(gSmallStep1X,
                        stepY + i * mGainStepInterval,
                        gSmallStep1X + (int) (mStepDrawable.getIntrinsicWidth() * 0.4f),
                        stepY + i * mGainStepInterval + mStepDrawable.getIntrinsicHeight());
                mStepDrawable.draw(canvas);

                mStepDrawable.setBounds(step2x,
                        stepY + i * mGainStepInterval,
                        step2x + (int) (mStepDrawable.getIntrinsicWidth() * 0.4f),
                        stepY + i * mGainStepInterval + mStepDrawable.getIntrinsicHeight());
                mStepDrawable.draw(canvas);
            }
        }
        // The minimum label sits at the bar bottom, the default label at its middle and the
        // maximum label at the top tick, all ending at the same right edge.
        float maxstepY = mBarY + mGainBarHeight;
        if (mUnit != null) {
            int margin = getSizeCalculatedByPercentage(mContext, false, AUDIO_CONTROL_BAR_TEXT_MARGIN);
            int text_X = (mBarX - mBarHalfWidth) - getSizeCalculatedByPercentage(mContext, false, AUDIO_CONTROL_BAR_TEXT_X);
            canvas.drawText(mMinValueText + mUnit, text_X, maxstepY, mTextPaint);
            canvas.drawText(mDefaultValueText + mUnit, text_X, mBarY + mBarHalfHeight + margin, mTextPaint);
            canvas.drawText(mMaxValueText + mUnit, text_X, stepY + margin, mTextPaint);
        }
    }

    /**
     * Maps the cursor position to a value, with 0 at the top tick and 1 at the bottom tick.
     * Example: mBarY 12, spacing 10, height 300, range 0..28, position 162 gives (162 - 10 - 12) /
     * 280 = 0.5 and a value of round(28 - 14) = 14. The listener is notified on every call, which
     * means on every move.
     */
    protected void calculateCurValue () {
        float position = (mScrollPosition - mGainStepInterval - mBarY) / (mGainBarHeight - mGainStepInterval * 2);
        Log.d(TAG, "calculateCurValue = position " + position);
        position  = Math.min(1, position);
        Log.d(TAG, "calculateCurValue = position min" + position);
        position = Math.max(position, 0);
        Log.d(TAG, "calculateCurValue = position max" + position);
        mCurValue = Math.round(mMaxValue - mMaxStep * position);
        Log.d(TAG, "calculateCurValue = mCurValue " + mCurValue);
        if (mCurValue < mMinValue) {
            mCurValue = mMinValue;
        }
        if (mCurValue > mMaxValue) {
            mCurValue = mMaxValue;
        }
        if (mListener != null) {
            mListener.onBarValueChanged(mCurValue);
        }
    }

    public int getCurrentValue() {
        return mCurValue;
    }

    /**
     * Hook that returns false, so onTouch reports a lifted secondary pointer as unhandled unless a
     * subclass overrides it.
     */
    protected boolean doTouchActionPointerUp(MotionEvent event){
        return  false;
    }

    /**
     * ACTION_DOWN and any other action return true so the rest of the gesture is delivered. A
     * press alone does not move the cursor; it jumps with the first MOVE.
     */
    protected boolean doTouchEvent (MotionEvent e) {
        int action = e.getActionMasked();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                return doTouchActionPointerUp(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return doTouchActionUp();

            case MotionEvent.ACTION_MOVE:
                return doTouchActionMove(e);
        }
        return true;
    }

    /**
     * Re-clamps the position and reports the value computed by the last move, without recomputing
     * it.
     */
    protected boolean doTouchActionUp () {
        mIsTouchMoving = false;
        /* check and adjust scroll position */
        if(mScrollPosition < mBarY + mStepInterval) {
            mScrollPosition = mBarY + mStepInterval;
        }
        if (mScrollPosition > mBarY + mBarHeight - mStepInterval) {
            mScrollPosition = mBarY + mBarHeight - mStepInterval;
        }
        if (mListener != null) {
            mListener.onBarTouchUp(mCurValue);
        }
        invalidate();
        return true;
    }

    /**
     * Uses the raw touch Y as the cursor center, then clamps it before converting, so the computed
     * value never comes from an out-of-bar position.
     */
    protected boolean doTouchActionMove (MotionEvent e) {
        mScrollPosition = (int)e.getY();
        adjustScrollPosition();
        calculateCurValue();
        invalidate();
        return true;
    }

    @Override
    public boolean onTouch (View v, MotionEvent event) {
        if (!doTouchEvent(event)) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the cursor within [mBarY + mStepInterval, mBarY + mBarHeight - mStepInterval].
     * Example: mBarY 12, height 300, inset 10 gives [22, 302].
     */
    protected void adjustScrollPosition () {
        if(mScrollPosition < mBarY + mStepInterval) {
            mScrollPosition = mBarY + mStepInterval;
        }
        if (mScrollPosition > mBarY + mBarHeight - mStepInterval) {
            mScrollPosition = mBarY + mBarHeight - mStepInterval;
        }
        Log.d(TAG, "adjustScrollPosition mScroll Position = " + mScrollPosition);
    }

    /**
     * The drawing methods dereference these fields, so call this only once the view will no longer
     * draw.
     */
    public void unbind () {
        mBar = null;
        mProgress = null;
        mCursor = null;
        mCursorRect = null;
        mTitlePaint = null;
    }

    /**
     * Same mapping as setProgress, but it also notifies the listener. Example: max 28, value 14,
     * 10 px per unit, mBarY 12, inset 10 gives 22 + 140 = 162. Out-of-range values are ignored.
     */
    public void updateCursorPositon(int curValue) {
        if ((curValue >= mMinValue) && (curValue <= mMaxValue)) {
            mScrollPosition = mBarY + mStepInterval + (int)((mMaxValue - curValue) * mStepPos);
            mCurValue = curValue;
            if (mListener != null) {
                mListener.onBarValueChanged(mCurValue);
            }
            invalidate();
        }
    }

    /**
     * Re-sends the current value to the listener and redraws, without moving the cursor.
     */
    public void refreshControlBar() {
        if (mListener != null) {
            mListener.onBarValueChanged(mCurValue);
        }
        invalidate();
    }

    /**
     * Picks the starting value from app_mode; seekbarType is not read. When the concert or ASMR
     * preset is active, each of modes 0, 2 and 3 uses a fixed constant, and mode 0's constant goes
     * through conversionAudioGainValue and is cast to int. Otherwise the value comes from VRUtils.
     * Any other mode uses 0.
     */
    public void setMode(int app_mode , int seekbarType){
        if(app_mode == 0){
            if(VRCheckUtils.isPresetConcertMode() || VRCheckUtils.isPresetASMRMode()){
                setProgress((int)VRUtils.conversionAudioGainValue(VRConstants.sCONCERT_GAIN_VALUE , false));
            }else{
                setProgress(VRUtils.getCurrentProgress(mContext,VRConstants.sGAIN_DEFAULT_PROGRESS,0));
            }
        }else if(app_mode == 2){
            if(VRCheckUtils.isPresetConcertMode() || VRCheckUtils.isPresetASMRMode()){
                setProgress(VRConstants.sCONCERT_LCF_VALUE);
            }else{
                setProgress(VRUtils.getCurrentSeekvalue(mContext, VRConstants.sDEFAULT_LCF_VALUE,2));
            }
        }else if(app_mode == 3){
            if(VRCheckUtils.isPresetConcertMode() || VRCheckUtils.isPresetASMRMode()){
                setProgress(VRConstants.sCONCERT_LMT_VALUE);
            }else{
                setProgress(VRUtils.getCurrentSeekvalue(mContext,VRConstants.sDEFAULT_LMT_VALUE_UI,3));
            }
        }else {
            setProgress(0);
        }
    }

    /**
     * Places the cursor for a value without notifying the listener. Values outside [min, max] are
     * dropped silently.
     */
    public void setProgress(int curValue) {
        Log.d(TAG, "setProgress Value = " +  curValue);
        if ((curValue >= mMinValue) && (curValue <= mMaxValue)) {
            mScrollPosition = mBarY + mStepInterval + (int) ((mMaxValue - curValue) * mStepPos);
            Log.d(TAG, "setProgress mScroll Position = " + mScrollPosition);
            mCurValue = curValue;
            Log.d(TAG, "setProgress mCUrValue= " + mCurValue);
            invalidate();
        }
    }

    /**
     * Converts a dimension resource to whole pixels by rounding; a null context yields 0.
     */
    protected int getPx(Context context, int dimenResId) {
        int res =0;

        if (context == null) {
            return res;
        }

        res = Math.round(context.getResources().getDimension(dimenResId));
        return res;
    }

    /**
     * Scales the physical display's short side (or long side), so the result does not change with
     * orientation. Example: a short side of 1080 and 0.03 give round(32.4) = 32. A non-positive
     * percentage or a missing context or resources returns 1.
     */
    protected int getSizeCalculatedByPercentage(Context c, boolean isLongSide, float percentage) {
        if (Float.compare(percentage, 0.0f) <= 0 || c == null || c.getResources() == null) {
            return 1;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (width >= height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        return Math.round(isLongSide ? (height * percentage) : (width * percentage));
    }

    /**
     * onBarValueChanged comes from drag moves, updateCursorPositon (including state restore) and
     * refreshControlBar, but not from setProgress.
     */
    public interface OnAudioControlBarListener {
        /**
         * Called when the touch on the bar is released or cancelled.
         * @param volume
         */
        public void onBarTouchUp(int volume);

        /**
         * Called when the value of the bar has changed.
         * @param volume
         */
        public void onBarValueChanged(int volume);
    }

    /**
     * Only the value is saved; the cursor position is rebuilt from it on restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable s = super.onSaveInstanceState();
        SavedState ss = new SavedState(s);
        Log.d(TAG, "onSaveInstanceState curProgress " + mCurValue);
        ss.progress = mCurValue;
        return ss;
    }

    /**
     * Restoring goes through updateCursorPositon, so the listener hears the restored value unless
     * it falls outside the current range.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Log.d(TAG, "onRestoreInstanceState " + ss.progress);
        updateCursorPositon(ss.progress);
    }

    /**
     * The parcel holds the superclass state first and then progress; the reading constructor must
     * keep that order.
     */
    static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
        }

        /**
         * Parcelable requires this static creator for the framework to rebuild the saved state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
