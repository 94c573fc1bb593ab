/*
 * Draws one time-line cell: a tall tick at mTimeLineX, four short ticks one to four cell widths to
 * its right, and, when text is enabled, a time label. Paints and sizes come from resources at
 * construction, timeLineinvalidate then supplies the TimeLine positions, play-mode text style and
 * cell width, and onLayout derives the vertical positions from the screen info, so both must run
 * before a useful draw. Only the DrawHelper constructor sets mDrawHelper, which the layout and
 * drawing paths read. checkScreenWidthView decides whether this cell is the right-edge end label
 * whose text is right-aligned in play mode.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.customview.wave.model.TimeLine;
import com.lge.utils.VRLog;

/**
 * Draws one time line item: a main tick, four short ticks and optional time text.
 */
public class TimeLineView extends View {
    private static final String TAG = "TimeLineView";
    private Paint mMainLinePaint;
    private Paint mShortLinePaint;
    /**
     * Tick heights are pixel sizes; ticks grow upward, so their top y is the baseline minus this
     * height.
     */
    private float mMainLineHeight;
    private float mShortLineHeight;
    private float mTextStartPos;
    private float mEndTimePosGap;
    private float mTextTimerHeight;
    private float mbaseLineHeight;
    private int mMainlineColor;
    private int mShortlineColor;
    private int mTimeViewColor;
    private int mPlayModeTimeViewColor;
    // Gap between the tick and the time text
    private float mTimeTextGap;
    protected String mTimeText;
    // Display Text Paint
    private Paint mTextTimerPaint;
    private Rect mTextTimebounds = new Rect();
    // Whether this line draws time text
    private boolean mTextViewSupported;

    protected DrawHelper mDrawHelper;
    private Context mContext;
    private float mDensity;
    private boolean mPlayMode;
    /**
     * Horizontal pixel position of the tall tick; short ticks and left-aligned text are placed
     * relative to it.
     */
    public float mTimeLineX;
    private float mCellWidth;
    private float mInnerLinetwo;
    private float mInnerLinethree;
    private float mInnerLinefour;
    private float mSecondsLineHeight;
    private float mMilliSecondsLineHeight;
    private TimeLine mTimeLine;
    boolean mEnableBookMark = false;
    /**
     * Set only by checkScreenWidthView; read when drawing text in play mode.
     */
    private boolean mTimeLineEndView = false;
    int mCurrentapiVersion;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        IntilizingPaintdata(context);
    }

    public TimeLineView(Context context, boolean textViewSupported, DrawHelper drawHelper) {
        super(context);
        this.mDrawHelper = drawHelper;
        setTextViewSupported(textViewSupported);
        IntilizingPaintdata(context);
    }

    private void IntilizingPaintdata(Context context) {
        mContext = context;
        timeLinePaint(mContext);
    }

    private void timeLinePaint(Context context) {
        // Stroke width is set to the density, which is one dp in pixels, for both tick paints.
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mCurrentapiVersion = Build.VERSION.SDK_INT;
        mMainlineColor = mContext.getResources().getColor(R.color.wave_baseline_color, null);
        mShortlineColor = mContext.getResources().getColor(R.color.wave_baseline_color, null);
        // TextColor
        mTimeViewColor = mContext.getResources().getColor(R.color.time_view_text_color, null);

        mPlayModeTimeViewColor = mContext.getResources().getColor(
                R.color.playmode_time_view_text_color,
                null);

        mMainLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mDensity < 1) {
            mMainLinePaint.setStrokeWidth((float) ((mDensity * 1.0)));
        } else {
            mMainLinePaint.setStrokeWidth((float) ((mDensity * 1.0)));
        }
        mMainLinePaint.setStyle(Paint.Style.STROKE);
        mMainLinePaint.setColor(mMainlineColor);
        mMainLineHeight = context.getResources().getDimensionPixelSize(R.dimen.mainline_dimen);

        mShortLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mDensity < 1) {
            mShortLinePaint.setStrokeWidth((float) ((mDensity * 1.0)));
        } else {
            mShortLinePaint.setStrokeWidth((float) ((mDensity * 1.0)));
        }
        mShortLinePaint.setStyle(Paint.Style.STROKE);
        mShortLinePaint.setColor(mShortlineColor);
        mShortLineHeight = context.getResources().getDimensionPixelSize(R.dimen.shortLine_dimen);

        mTimeTextGap = context.getResources().getDimensionPixelSize(
                R.dimen.timer_text_dimen_gap);
        mEndTimePosGap = context.getResources().getDimensionPixelSize(
                R.dimen.timer_text_end_dimen_gap);
        mTextTimerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextTimerPaint.setTextAlign(Paint.Align.LEFT);
        mTextTimerHeight = context.getResources().getDimensionPixelSize(
                R.dimen.text_timer_height);
    }

    public void timeLineinvalidate(TimeLine timeLine, boolean mPlaymode) {
        mTimeLine = timeLine;
        // Resets the tick to the TimeLine's start position, then picks text color and size by
        // mode; both modes take the cell width from the screen info.
        mTimeLineX = mTimeLine.getStartPos();
        this.mPlayMode = mPlaymode;
        if (this.mPlayMode) {
            mTextTimerPaint.setColor(mPlayModeTimeViewColor);
            mTextTimerPaint.setTextSize(mContext.getResources().getDimensionPixelSize(
                    R.dimen.playmode_timer_text_dimen));
            mCellWidth = getResizeCellWidth();
        } else {
            mTextTimerPaint.setColor(mTimeViewColor);
            mTextTimerPaint.setTextSize(mContext.getResources().getDimensionPixelSize(
                    R.dimen.timer_text_dimen));
            mCellWidth = mDrawHelper.getScreenInfo().getCellWidth();
        }
        // Precomputed offsets of the second to fourth short ticks, for example 40, 60 and 80 px
        // for a 20 px cell.
        mInnerLinetwo = mCellWidth * 2;
        mInnerLinethree = mCellWidth * 3;
        mInnerLinefour = mCellWidth * 4;
        invalidate();
    }

    private void drawTimeTextPos(Canvas canvas) {
        // Relies on mTextTimebounds having just been filled by dispatchDraw.
        if (mTimeLineEndView && mPlayMode) {
            float endViewStartPos = getEndPos();
            // Keep the end text inside the screen
            if (endViewStartPos > mDrawHelper.getScreenInfo().getScreenWidth()) {
                mTextStartPos = mDrawHelper.getScreenInfo().getScreenWidth()
                        - mEndTimePosGap;
            } else {
                mTextStartPos = endViewStartPos - (2 * mTimeTextGap);
            }
            mTextTimerPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mTimeText, mTextStartPos, mTextTimerHeight, mTextTimerPaint);
        } else {
            mTextTimerPaint.setTextAlign(Paint.Align.LEFT);
            mTextStartPos = mTimeLineX + mTimeTextGap;
            // Left-aligned text is nudged right by a twelfth of its measured width, for example 10
            // px for 120 px of text.
            canvas.drawText(mTimeText, mTextStartPos + Math.abs((mTextTimebounds.width() / 12f)),
                    mTextTimerHeight, mTextTimerPaint);
        }
    }

    private float getResizeCellWidth() {
        return mDrawHelper.getScreenInfo().getCellWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setUpBaseLineHeight();
    }

    private void setUpBaseLineHeight() {
        // Views without text draw from the lower baseline; text views use the main baseline and
        // place the text baseline 1 dp above the top of the short ticks, replacing the resource
        // height set at construction.
        if (!mTextViewSupported) {
            mbaseLineHeight = mDrawHelper.getScreenInfo().getDownBaseLineHeight();
            mSecondsLineHeight = mbaseLineHeight - mMainLineHeight;
            mMilliSecondsLineHeight = mbaseLineHeight - mShortLineHeight;
        } else {
            mbaseLineHeight = mDrawHelper.getScreenInfo().getBaselineHeight();
            mSecondsLineHeight = mbaseLineHeight - mMainLineHeight;
            mMilliSecondsLineHeight = mbaseLineHeight - mShortLineHeight;
            mTextTimerHeight = mbaseLineHeight - (mShortLineHeight + (1 * mDensity));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i(TAG, "onMeasure");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Tall tick from the baseline up to the seconds height, then the label, then the four
        // short ticks at one to four cell widths.
        canvas.drawLine(mTimeLineX, mbaseLineHeight, mTimeLineX, mSecondsLineHeight,
                mMainLinePaint);
        if (mTextViewSupported && mTimeText != null) {
            mTextTimerPaint.getTextBounds(mTimeText, 0, mTimeText.length(), mTextTimebounds);
            drawTimeTextPos(canvas);
        }
        canvas.drawLine(mTimeLineX + mCellWidth, mbaseLineHeight, mTimeLineX
                + mCellWidth,
                mMilliSecondsLineHeight, mShortLinePaint);
        canvas.drawLine(mTimeLineX + mInnerLinetwo, mbaseLineHeight, mTimeLineX
                + mInnerLinetwo,
                mMilliSecondsLineHeight, mShortLinePaint);
        canvas.drawLine(mTimeLineX + mInnerLinethree, mbaseLineHeight, mTimeLineX
                + mInnerLinethree, mMilliSecondsLineHeight, mShortLinePaint);
        canvas.drawLine(mTimeLineX + mInnerLinefour, mbaseLineHeight, mTimeLineX
                + mInnerLinefour, mMilliSecondsLineHeight, mShortLinePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTimeLineX(float startPoint) {
        this.mTimeLineX = startPoint;
        invalidate();
    }

    public float getTimeLineX() {
        return mTimeLineX;
    }

    public boolean isTextViewSupported() {
        return mTextViewSupported;
    }

    public void setTextViewSupported(boolean textViewSupported) {
        this.mTextViewSupported = textViewSupported;
    }

    public void enableBookMark(int index) {
        // Sets the flag only when getTag() is the same object as Integer.valueOf(index); nothing
        // in this class clears it.
        if (this.getTag() == Integer.valueOf(index)) {
            mEnableBookMark = true;
        }
    }

    /**
     * Requires timeLineinvalidate to have supplied mTimeLine.
     */
    public float getStartPos() {
        return mTimeLine.getStartPos();
    }

    public float getEndPos() {
        return mTimeLine.getEndPos();
    }

    protected boolean checkScreenWidthView() {
        // A cell starting at or past the screen width never counts as the end view.
        mTimeLineEndView = false;
        if (getStartPos() < mDrawHelper.getScreenInfo().getScreenWidth()) {
            if (getEndPos() < mDrawHelper.getScreenInfo().getScreenWidth()) {
                // With both ends on screen, the cell is the end view when its end is within three
                // cells of the right edge; for a 1080 px screen and 20 px cells, an end at 1040 is
                // 40 px away, within 60, so true.
                if (Math.abs(mDrawHelper.getScreenInfo().getScreenWidth()
                        - getEndPos()) > mDrawHelper.getScreenInfo()
                        .getCellWidth() * 3) {
                    mTimeLineEndView = false;
                } else {
                    mTimeLineEndView = true;
                }
            } else {
                // When the cell crosses the right edge, it is the end view only if its start is
                // more than three cells left of the edge; for example a start at 900 is 180 px
                // away, giving true, while 1030 is 50 px away, giving false.
                if (Math.abs((getStartPos() - mDrawHelper.getScreenInfo().getScreenWidth())) <= mDrawHelper
                        .getScreenInfo().getCellWidth() * 3) {
                } else {
                    mTimeLineEndView = true;
                }
            }
            VRLog.i(TAG, "isApps mTimeLineEndView " + (Integer) this.getTag() + "endView"
                    + mTimeLineEndView);
        }
        return mTimeLineEndView;
    }
}
