/*
 * Draws a waveform strip: three horizontal guide lines across the screen width, plus line segments
 * that a background wave query supplies. At construction it reads screen metrics from the shared
 * DrawHelper and the left handle drawable's width, and from these works out how many wave lines
 * fit. updateAudioView clears the current segments, repaints, then asks a live
 * WaveQueryHandlerThread for that many lines of the file set by setFilePath. Results come back
 * through drawWaveArray, which only stores the array; dispatchDraw paints it on the next draw
 * pass.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.abslayer.IWaveDraw;
import com.lge.hifirecorder.customview.wave.controller.WaveQueryHandlerThread;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.utils.VRLog;

public class PlayAudioView extends View implements IWaveDraw {

    private static final String TAG = PlayAudioView.class.getSimpleName();
    /**
     * Static, so it is shared by every instance, and each new view's constructor overwrites it
     * with its own computed count.
     */
    private static int sWaveLines;
    private NinePatchDrawable mLeftHandlerDrawable;
    public Context mContext;
    public Handler mParentHandler;
    /**
     * Flat array in the Canvas.drawLines layout, four floats (x0, y0, x1, y1) per segment.
     */
    public float[] mWaveDrawArray;
    private float mbaseLineHeight;
    private float mMiddleLineHeight;
    private float mDownLineHeight;
    private float mDensity;
    private Paint mMiddlePaint;
    private Paint mBaseLinePaint;
    private Paint mEndPaint;
    private Paint mWavePaint;
    private String mFilePath;
    private float mCellWidth;
    private float mWaveXTranslation;
    private boolean mTrimMode = false;
    private DrawHelper mDrawHelper;

    public PlayAudioView(Context context, boolean trimMode, DrawHelper drawHelper) {
        super(context);
        this.mTrimMode = trimMode;
        this.mDrawHelper = drawHelper;
        // Only the drawable's intrinsic width is used, as the handle width in the line-count
        // calculation.
        mLeftHandlerDrawable = (NinePatchDrawable) getResources().getDrawable(
                R.drawable.handler_hifi_player_left, null);
        initilization(context);
    }

    private void initilization(Context context) {
        mContext = context;
        this.mDensity = mDrawHelper.getScreenInfo().getDensity();
        this.mCellWidth = mDrawHelper.getScreenInfo().getCellWidth();
        mWaveXTranslation = mContext.getResources().getDimension(R.dimen.wave_space_dimen);
        float tailviewWidth = mLeftHandlerDrawable.getIntrinsicWidth();
        float extraMarginLineSpace = 0;
        // If half a cell is narrower than the handle, the extra margin is twice the overhang: cell
        // 40 and handle 30 give half 20 < 30, so extra = (30 - 20) * 2 = 20.
        if (mCellWidth / 2 < tailviewWidth) {
            extraMarginLineSpace = (tailviewWidth - mCellWidth / 2) * 2;
        }
        // The extra margin is subtracted only when density equals the wave spacing; with screen
        // 1080, cell 40, extra 20 and spacing 3 this gives (1080 - 100) / 3 = 326.67, truncated to
        // 326 lines.
        if (mDensity == mWaveXTranslation) {
            sWaveLines = (int) ((mDrawHelper.getScreenInfo().getScreenWidth()
                    - (2 * mCellWidth + extraMarginLineSpace))
                    / mWaveXTranslation);
        } else {
            // Without the extra margin, the same numbers give (1080 - 80) / 3 = 333 lines.
            sWaveLines = (int) ((mDrawHelper.getScreenInfo().getScreenWidth() - 2 * mCellWidth) / mWaveXTranslation);
        }
        Log.i(TAG, "waveLines" + sWaveLines);
        // Runs after mDensity is set, because the paints scale their stroke widths by it.
        baseLinePaint(context);
        intilizationNormalViewUi(context);
    }

    private void intilizationNormalViewUi(Context context) {
        this.mbaseLineHeight = mDrawHelper.getScreenInfo().getBaselineHeight();
        this.mMiddleLineHeight = mDrawHelper.getScreenInfo().getMiddleBaseLineHeight();
        this.mDownLineHeight = mDrawHelper.getScreenInfo().getDownBaseLineHeight();
    }

    private void baseLinePaint(Context context) {
        mBaseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBaseLinePaint.setStrokeWidth(1.0f * mDrawHelper.getScreenInfo().getDensity());
        mBaseLinePaint.setStyle(Paint.Style.STROKE);
        mBaseLinePaint.setColor(mContext.getResources()
                .getColor(R.color.wave_baseline_color, null));
        mMiddlePaint = new Paint();
        mMiddlePaint.setColor(mContext.getResources().getColor(R.color.wave_middleline_color,
                null));
        mMiddlePaint.setStyle(Paint.Style.STROKE);
        mMiddlePaint.setStrokeWidth(0.5f * mDensity);
        mMiddlePaint.setAntiAlias(true);
        mEndPaint = new Paint();
        mEndPaint.setColor(mContext.getResources().getColor(R.color.wave_baseline_color, null));
        mEndPaint.setStyle(Paint.Style.STROKE);
        mEndPaint.setStrokeWidth(1.0f * mDensity);
        mEndPaint.setAntiAlias(true);
        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(0.5f * mDensity);
        // Only the wave colour depends on trim mode; the three guide-line paints look the same in
        // both modes.
        if (mTrimMode) {
            mWavePaint.setColor(mContext.getResources().getColor(R.color.trim_wave_normal_color,
                    null));
        } else {
            mWavePaint.setColor(mContext.getResources().getColor(R.color.waveBackground, null));
        }
        mWavePaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
            Log.i(TAG, "onLayout");
        // Only the middle line height is refreshed on layout; the base and down heights keep the
        // values read at construction.
        mMiddleLineHeight = mDrawHelper.getScreenInfo().getMiddleBaseLineHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The lines run from x 0 to the screen width, not the view width, so they extend to the
     * screen's full width regardless of the view's measured size.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawLine(0, mbaseLineHeight, mDrawHelper.getScreenInfo().getScreenWidth(),
                    mbaseLineHeight, mBaseLinePaint);
            canvas.drawLine(0, mMiddleLineHeight, mDrawHelper.getScreenInfo().getScreenWidth(),
                    mMiddleLineHeight, mMiddlePaint);
            canvas.drawLine(0, mDownLineHeight, mDrawHelper.getScreenInfo().getScreenWidth(),
                    mDownLineHeight, mEndPaint);
            // Before any query result has arrived, only the guide lines are drawn.
            if (mWaveDrawArray != null) {
                canvas.drawLines(mWaveDrawArray, mWavePaint);
            }
        }
    }

    /**
     * Zeroing the old segments collapses each one to the origin, so the previous waveform vanishes
     * while the new query runs. No query starts when the thread is null or not alive, or when the
     * line count is zero or negative.
     */
    void updateAudioView(WaveQueryHandlerThread mThread) {
        if (mWaveDrawArray != null && mWaveDrawArray.length > 0) {
            for (int i = 0; i < mWaveDrawArray.length; i++) {
                mWaveDrawArray[i] = 0f;
            }
            invalidate();
        }
        if (mThread != null && mThread.isAlive()) {
            VRLog.i(TAG, " WaveHandlerThread query started");
            if(sWaveLines > 0) {
                mThread.startWaveQuery(sWaveLines, this, mFilePath, mDrawHelper);
            }
        }
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setParentHandler(Handler handler) {
        mParentHandler = handler;
    }

    /**
     * Stores the reference itself, so later writes to the same array, including the zeroing in
     * updateAudioView, show on the next draw.
     */
    @Override
    public void drawWaveArray(float[] waveArray) {
        mWaveDrawArray = waveArray;
        if (mWaveDrawArray != null) {
            VRLog.i(TAG, " drawWaveArray array" + mWaveDrawArray.length);
        }
    }

    public float[] getWaveDrawArray() {
        return mWaveDrawArray;
    }

}
