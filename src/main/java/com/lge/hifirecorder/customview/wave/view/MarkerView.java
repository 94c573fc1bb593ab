/*
 * Draws the live recording waveform: three horizontal guide lines, a vertical marker line, and one
 * vertical segment per sampled amplitude, mirrored about the middle line. Each setMarkerX
 * (forward) or setQueueX (backward) call reads the current peak amplitude, scales and caps it in
 * doScaling, smooths it in getSaturatedWaveHeight, appends points to mFifo and rebuilds
 * mWaveDrawArray, which dispatchDraw passes to Canvas.drawLines. The forward path moves the marker
 * to the end of the queued points, while the backward path pins it at the draw limit. addListener
 * must run before onAnimationEnd or setWaveHeight.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.abslayer.IAnimator;
import com.lge.hifirecorder.customview.wave.controller.ViewListener;
import com.lge.hifirecorder.customview.wave.model.CircularFifoQueue;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class MarkerView extends View implements Animator.AnimatorListener
        , Animator.AnimatorPauseListener, ValueAnimator.AnimatorUpdateListener {

    private final static String TAG = MarkerView.class.getSimpleName();
    /**
     * Amplitude that maps to the full wave height; mBaseYUnit is the height limit divided by this.
     */
    private final static float MAX_AMPLITUDE = 32767;
    private final static float MIN_DENSITY_WAVE = 2;
    /**
     * Static, so the smoothing state in getSaturatedWaveHeight is shared by every MarkerView
     * instance.
     */
    private static float sSaturatedWaveTop;
    private static int sAmplitudeCounter;
    private DrawHelper mDrawHelper;
    private Context mContext;
    private IAnimator mAnimatorListener;
    private Paint mMiddlePaint;
    private Paint mEndPaint;
    private Paint mBaseLinePaint;
    private Paint mWavePaint;
    private Paint mMarkerPaint;
    /**
     * mFifo holds one point per wave column; mQueueBuffer refers to the same queue once setQueue
     * has run.
     */
    private CircularFifoQueue<WavePoint> mFifo, mQueueBuffer;
    private boolean mWaveEnd = false;
    private boolean mIsStereoMode = false;
    /**
     * Four floats per column (x, lower y, x, upper y), laid out as Canvas.drawLines expects.
     */
    public float[] mWaveDrawArray;
    private float mbaseLineHeight;
    private float mMiddleLineHeight;
    public float mWaveXTranslation;
    /**
     * Measured in columns, not pixels: the draw marker limit divided by the column spacing.
     */
    private float mDrawLimit;
    private float mBaseYUnit;
    private float mMaxWaveHeight;
    private int mMarkerX;
    private int mQueueX;
    /**
     * Queue size after the last forward step, or the last backward diff; makingBackwardQueue
     * counts new points from it.
     */
    private int mPreviousValue;
    private float mMarkerWave;
    /**
     * Current cap on scaled wave height; setWaveHeight can lower it below mMaxWaveHeight, but
     * mBaseYUnit stays based on the first value, so a lower cap clips peaks rather than rescaling
     * them.
     */
    private float mWaveHieghtLimit;
    private float mPreViousWaveTop;
    private float mDensity;
    private IActivityTransporter mWaveCommunicator;
    /**
     * Limiter level set by setWaveHeight: 0 and 1 keep the full height, and higher levels shorten
     * it.
     */
    private int mWaveHeightLmt;
    private int mQueueSize;
    public boolean mPowerSaverEnabled = false;
    private float mDownLineHeight;
    public static final int LIMITER_VALUE_3DB = 3;
    public static final int LIMITER_VALUE_6DB = 6;
    private final static int STEREO_MODE = 2;

    public MarkerView(Context context, AttributeSet attrs, DrawHelper mDrawHelper) {
        super(context, attrs);
        initialization(context, mDrawHelper);
    }

    public MarkerView(Context context, DrawHelper mDrawHelper) {
        super(context);
        initialization(context, mDrawHelper);
    }

    private void initialization(Context context, DrawHelper mDrawHelper) {
        mContext = context;
        this.mDrawHelper = mDrawHelper;
        mDensity = this.mDrawHelper.getScreenInfo().getDensity();
        baseLinePaint(context);
        mMarkerPaint = new Paint();
        mMarkerPaint.setColor(context.getResources().getColor(R.color.markerBackground, null));
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(1.0f * mDensity);
        mMarkerPaint.setAntiAlias(true);
        mWaveXTranslation = context.getResources().getDimension(R.dimen.wave_space_dimen);
        mbaseLineHeight = this.mDrawHelper.getScreenInfo().getBaselineHeight();
        mQueueSize = getQueueSize();
        mMarkerX = (int) this.mDrawHelper.getScreenInfo().getCellWidth();
        mMarkerWave = mMarkerX;
        // Example: a draw limit of 600 pixels with 3-pixel spacing gives 200 columns, the same as
        // mQueueSize, and a draw array of 800 floats.
        mDrawLimit = (this.mDrawHelper.getScreenInfo().getDrawMarkerLimit()) / mWaveXTranslation;
        mMiddleLineHeight = this.mDrawHelper.getScreenInfo().getMiddleBaseLineHeight();
        mDownLineHeight = this.mDrawHelper.getScreenInfo().getDownBaseLineHeight();
        // Half-height of the wave is the gap between the middle and lower lines less one
        // density-scaled pixel, so peaks stay off the lower line.
        mWaveHieghtLimit = mDownLineHeight - mMiddleLineHeight - mDensity * 1.0f;
        mBaseYUnit = mWaveHieghtLimit / MAX_AMPLITUDE;
        mMaxWaveHeight = mWaveHieghtLimit;
        Log.i(TAG, "Wave Queue size" + mQueueSize);
        Log.i(TAG, "marker " + mMarkerX);
        mWaveDrawArray = new float[mQueueSize * 4];
        int counter = 0;
        for (counter = 0; counter < mWaveDrawArray.length; counter++) {
            mWaveDrawArray[counter] = 0;
        }
        // mFifo stays null when the draw limit is narrower than one column.
        if (mQueueSize > 0) {
            mFifo = new CircularFifoQueue<WavePoint>(mQueueSize);
            initializeQueue(mFifo);
        }

    }

    private void initializeQueue(CircularFifoQueue<WavePoint> mFifo) {
        try {
            WavePoint points = new WavePoint(0, 0);
            // Pre-fills enough zero-height columns to reach the initial marker x, e.g. cell width
            // 90 with spacing 3 gives 30; one WavePoint instance is shared by all of them.
            float mLimit = mMarkerX / mWaveXTranslation;
            for (int counter = 0; counter < mLimit; counter++) {
                mFifo.add(points);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int getQueueSize() {
        return ((int) (this.mDrawHelper.getScreenInfo().getDrawMarkerLimit() / mWaveXTranslation));
    }

    private int getArraySize() {
        return (int) (this.mDrawHelper.getScreenInfo().getDrawMarkerLimit() * 2);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void baseLinePaint(Context context) {
        mBaseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBaseLinePaint.setStrokeWidth(1.0f * mDrawHelper.getScreenInfo().getDensity());
        mBaseLinePaint.setStyle(Paint.Style.STROKE);
        mBaseLinePaint.setColor(context.getResources().getColor(R.color.wave_baseline_color, null));
        mMiddlePaint = new Paint();
        mMiddlePaint.setColor(context.getResources().getColor(R.color.wave_middleline_color, null));
        mMiddlePaint.setStyle(Paint.Style.STROKE);
        mMiddlePaint.setStrokeWidth(0.5f * mDensity);
        mMiddlePaint.setAntiAlias(true);
        mEndPaint = new Paint();
        mEndPaint.setColor(context.getResources().getColor(R.color.wave_baseline_color, null));
        mEndPaint.setStyle(Paint.Style.STROKE);
        mEndPaint.setStrokeWidth(1.0f * mDensity);
        mEndPaint.setAntiAlias(true);
        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(0.5f * mDensity);
        mWavePaint.setColor(context.getResources().getColor(R.color.waveBackground, null));
        mWavePaint.setAntiAlias(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Baseline, middle and lower lines span the full width; the marker is a vertical line at
        // mMarkerWave between the baseline and the lower line.
        canvas.drawLine(0, mbaseLineHeight, getWidth(), mbaseLineHeight, mBaseLinePaint);
        canvas.drawLine(0, mMiddleLineHeight, getWidth(), mMiddleLineHeight, mMiddlePaint);
        canvas.drawLine(0, mDownLineHeight, getWidth(), mDownLineHeight, mEndPaint);
        canvas.drawLine(mMarkerWave, mbaseLineHeight, mMarkerWave, mDownLineHeight, mMarkerPaint);
        // After setWaveEnd(true) the wave segments are skipped, but the guide lines and the marker
        // are still drawn.
        if (!mWaveEnd) {
            canvas.drawLines(mWaveDrawArray, mWavePaint);
        }
        super.dispatchDraw(canvas);
    }

    public int getMarkerX() {
        return mMarkerX;
    }

    public int getQueueX() {
        return mQueueX;
    }

    public void setQueueX(int progressX) {
        mQueueX = progressX;
        // Backward path: drawWave with fwd false pins the marker at the draw limit.
        drawWave(mQueueX, false);
        invalidate();
    }

    public float getMarkerWaveX() {
        return mMarkerWave;
    }

    public void setMarkerX(int progressX) {
        if (mWaveEnd)
            return;
        mMarkerX = progressX;
        // The clamp compares against mDrawLimit, which is a column count rather than a pixel
        // width.
        if (mMarkerX > mDrawLimit)
            mMarkerX = (int) mDrawLimit;
        // The unclamped progressX is passed on.
        drawWave(progressX, true);
        invalidate();
    }

    private void drawWave(int diff, boolean fwd) {

        if (mWaveEnd)
            return;
        if (fwd) {
            // All points added by one call come from the same sampled amplitude, though each
            // passes through getSaturatedWaveHeight on its own and can decay further.
            float mSaturatedValue = doScaling(IVRRecordServiceUtils.getMaxAmplitude());
            makingForwardQueue(diff, mSaturatedValue);
            setQueue(mFifo, diff);
        } else {
            float mSaturatedValue = doScaling(IVRRecordServiceUtils.getMaxAmplitude());
            makingBackwardQueue(diff, mSaturatedValue);
            mMarkerWave = mDrawHelper.getScreenInfo().getDrawMarkerLimit();
        }
        makeWaveArray();
    }

    private void makeWaveArray() {
        int counter = 0;

        // Column i goes at x = i × spacing, from middle + y to middle − y, so the wave is
        // symmetric about the middle line; slots past the queue's current size keep their earlier
        // values.
        for (counter = mFifo.size() - 1; counter > -1; counter--) {
            WavePoint mPoints = mFifo.get(counter);
            mWaveDrawArray[4 * counter] = counter * mWaveXTranslation;
            mWaveDrawArray[4 * counter + 1] = mPoints.mPointy + mMiddleLineHeight;
            mWaveDrawArray[4 * counter + 2] = counter * mWaveXTranslation;
            mWaveDrawArray[4 * counter + 3] = mMiddleLineHeight - mPoints.mPointy;

        }

    }

    private void makingBackwardQueue(int diff, float value) {
        int counter = 0;

        // Adds previous − diff + 1 points: previous 10 and diff 7 add 4, equal values add 1, and a
        // diff above the previous value adds none.
        counter = mPreviousValue - diff;
        mPreviousValue = diff;
        while (counter > -1) {
            mFifo.add(new WavePoint(mMarkerX, getSaturatedWaveHeight(value)));
            counter--;
        }
    }

    private void makingForwardQueue(float diff, float value) {
        // Pads the queue up to whichever is smaller of mMarkerX and mDrawLimit, then adds one more
        // point while the size is at most mDrawLimit, e.g. a 201st point when mDrawLimit is 200.
        while (mFifo.size() < mMarkerX && mFifo.size() < mDrawLimit) {
            mFifo.add(new WavePoint(mMarkerX, getSaturatedWaveHeight(value)));
        }
        if (mFifo.size() < mDrawLimit + 1) {
            mFifo.add(new WavePoint(mMarkerX, getSaturatedWaveHeight(value)));
        }
        // Saved so the next backward step counts its new points from this size.
        mPreviousValue = mFifo.size();
    }

    private float doScaling(int maxAmplitude) {
        float lowestY = MIN_DENSITY_WAVE;
        float mWaveheight;
        if (!mIsStereoMode)
            mWaveheight = (mBaseYUnit) * (mDensity) * (maxAmplitude);
        else {
            // In stereo mode the bit-combined value from getAverageLRAmplitude replaces the raw
            // amplitude.
            int avgAmplitude = getAverageLRAmplitude(maxAmplitude);
            mWaveheight = (mBaseYUnit) * (mDensity) * (avgAmplitude);
        }
        // Near-silent heights are raised to two density-scaled pixels, but only once the queue
        // holds more than half a cell width of points, so the first columns can stay flat.
        if (mWaveheight < lowestY && (mFifo.size() > mDrawHelper.getScreenInfo().getCellWidth() / 2)) {
            mWaveheight = lowestY * mDensity;
        }
        if (mWaveheight > mWaveHieghtLimit) {
            return mWaveHieghtLimit;
        }
        return mWaveheight;
    }

    private float getSaturatedWaveHeight(float mWaveheight) {
        // Every fifth call resets the top to the new height and sets the counter to 5; in the four
        // calls between, the top rises only to a larger height and otherwise drops by 8
        // density-scaled pixels, giving a decaying peak, and a height that repeats at the cap also
        // decays.
        if (sAmplitudeCounter < 5 && sAmplitudeCounter > 0) {
            if ((mPreViousWaveTop == mWaveheight && mWaveheight == mWaveHieghtLimit)
                    || !(mWaveheight > sSaturatedWaveTop)) {
                sSaturatedWaveTop -= 8 * mDensity;
            } else {
                sSaturatedWaveTop = mWaveheight;
            }
        } else {
            sSaturatedWaveTop = mWaveheight;
            sAmplitudeCounter = 5;
        }
        // Floor of two density-scaled pixels, matching the minimum in doScaling.
        if (sSaturatedWaveTop < (MIN_DENSITY_WAVE*mDensity))
            sSaturatedWaveTop = MIN_DENSITY_WAVE*mDensity;
        mPreViousWaveTop = mWaveheight;
        sAmplitudeCounter--;
        return sSaturatedWaveTop;
    }

    private void setQueue(CircularFifoQueue<WavePoint> mFifo, int progress) {
        mQueueBuffer = mFifo;
        // The marker x becomes queue size × spacing, e.g. 50 points at 3 pixels puts it at 150;
        // this is skipped when the pixel draw limit exceeds the array length.
        if ((this.mDrawHelper.getScreenInfo().getDrawMarkerLimit()) <= mWaveDrawArray.length) {
            mMarkerWave = (int) (mQueueBuffer.size() * mWaveXTranslation);
        }
    }

    public void resetView() {
        VRLog.i(TAG, "reset View");
        mMarkerX = (int) mDrawHelper.getScreenInfo().getCellWidth();
        mMarkerWave = mMarkerX;
        invalidate();
        WavePoint points = new WavePoint(0, 0);
        // Once setQueue has run, mQueueBuffer is mFifo, so the queue is emptied before it is
        // refilled with zero columns.
        if (mQueueBuffer != null)
            mQueueBuffer.clear();
        int counter = 0;
        for (counter = 0; counter < mWaveDrawArray.length; counter++) {
            mWaveDrawArray[counter] = 0;

        }
        float mLimit = mMarkerX / mWaveXTranslation;
        for (counter = 0; counter < mLimit; counter++) {
            if (mFifo != null)
                mFifo.add(points);

        }
        VRLog.i(TAG, "reset limit" + mLimit);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mWaveEnd = false;
        VRLog.i(TAG, "channel mode" + VRConfig.sAudioChannelGeneral);
        // Stereo mode is read from the global channel setting at each animation start, so
        // averaging applies only to animations started while it equals 2.
        if (VRConfig.sAudioChannelGeneral == STEREO_MODE) {
            mIsStereoMode = true;
        } else {
            mIsStereoMode = false;
        }
        VRLog.i(TAG, "which mode Wave" + mIsStereoMode);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        VRLog.i(TAG, "Marker animation End " + mWaveEnd);
        // Needs the listener from addListener; passes code 200 and whether the wave has ended.
        mAnimatorListener.IAnimationEnd(200, mWaveEnd);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationPause(Animator animation) {

    }

    @Override
    public void onAnimationResume(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }

    public void setWaveHeight(Context context) {


        mWaveHeightLmt = 0;
        // mWaveCommunicator comes from addListener; attach mode keeps level 0, so the full height.
        if (VRCheckUtils.isAttachMode(mWaveCommunicator.getRecordingEnterMode())) {
            mWaveHeightLmt = 0;

        } else if (VRCheckUtils.isPresetNormalMode()) {
            setNormalModeWaveHeight();
        } else if (VRCheckUtils.isPresetConcertMode()) {
            mWaveHeightLmt = 1;
        } else if (VRCheckUtils.isPresetASMRMode()) {
            mWaveHeightLmt = 2;
        } else if (VRCheckUtils.isPresetCustomMode()) {

            // Custom mode uses the saved limiter progress, with 3 as the fallback.
            mWaveHeightLmt = VRUtils.getCurrentProgress(context,
                    VRConstants.sLMT_DEFAULT_PROGRESS, 3);
        }

        // Levels above 1 lower the cap by (level − 1) limiter steps: level 3 with a 10-pixel step
        // takes 20 off mMaxWaveHeight.
        float waveLimitDiff = mWaveHeightLmt > 0 ?
                (mWaveHeightLmt - 1) * context.getResources().getDimension(R.dimen.limiter_position_diff) : 0;

        mWaveHieghtLimit = (mWaveHeightLmt == 0 || mWaveHeightLmt == 1) ? mMaxWaveHeight : mMaxWaveHeight - waveLimitDiff;
    }

    private void setNormalModeWaveHeight() {
        // The absolute value makes a negative stored limit map the same way as a positive one: 6
        // gives level 3, 3 gives level 2, and anything else gives 0.
        int presetLimitValue = Math.abs(VRUtils.getPresetLMTProgress(mContext,
                VRConstants.sNORMAL_LMT_VALUE));
        switch (presetLimitValue) {
            case LIMITER_VALUE_6DB:
                mWaveHeightLmt = 3;
                break;
            case LIMITER_VALUE_3DB:
                mWaveHeightLmt = 2;
                break;
            default:
                mWaveHeightLmt = 0;
                break;
        }
    }

    /**
     * Only mPointy is read when the draw array is built; each column's x comes from its index in
     * the queue.
     */
    class WavePoint {
        float mPointx;
        float mPointy;


        public WavePoint(float x, float y) {
            mPointx = x;
            mPointy = y;
        }
    }

    public void drawPowerSaverMode(boolean mode) {
        mPowerSaverEnabled = mode;

    }

    public void addListener(ViewListener viewListener,
                            IActivityTransporter waveCommunicator) {
        mAnimatorListener = viewListener;
        mWaveCommunicator = waveCommunicator;
    }

    public void setWaveEnd(boolean mWaveEnd) {
        this.mWaveEnd = mWaveEnd;
        // Ending the wave also resets the marker, the queue and the draw array.
        if (this.mWaveEnd)
            resetView();
    }

    private int getAverageLRAmplitude(int amplitude) {
        // Moves the low byte into bits 8–15, keeps the input's own bits 8–15, halves each part and
        // adds them: 0x1234 gives 0x1A00 + 0x0900 = 0x2300.
        int lvl = (((amplitude << 8) & 0xff00) >> 1) + (((amplitude) & 0xff00) >> 1);
        return lvl;
    }
}
