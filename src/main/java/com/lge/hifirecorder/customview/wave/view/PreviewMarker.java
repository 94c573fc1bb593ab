/*
 * Draws a waveform overlay: a playback marker with a time bubble, bookmark markers read from a
 * cursor and, in trimmer mode, left and right handlers that bound a shaded selection, with their
 * own time bubbles and, in attach mode, the area the selection may still grow into. Positions are
 * held as normalized values in [0,1], turned into pixels through PlayerScreenUtil with
 * mMarkerMargin, and reported on a 0 to 1,000,000 scale. A touch down picks a target. Moves and
 * ups go through trackTouchEvent, which clamps x and writes the normalized values; invalidate then
 * repaints via dispatchDraw, and the listeners are told of the change.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.lge.hifirecorder.PlayerInfo;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.customview.wave.model.PlayerScreenUtil;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.utils.VRLog;

import java.util.Locale;

public class PreviewMarker extends ProgressHandlerView {

    /**
     * Marks that no pointer is being tracked; the hidden-view path, ACTION_UP and ACTION_CANCEL
     * all reset mActivePointerId to it.
     */
    public static final int INVALID_POINTER_ID = 255;
    private static final String TAG = PreviewMarker.class.getSimpleName();
    /**
     * Delay in milliseconds before the TYPE_VIEW_SELECTED event is sent after a touch down; each
     * new down restarts the wait.
     */
    private static final int TIMEOUT_SEND_ACCESSIBILITY_EVENT = 200;
    /**
     * Absolute range that normalized values are mapped onto, 0 to 1,000,000. The drawing code
     * turns such a value into milliseconds as value * mFileDuration / 1000000, so 500000 with
     * mFileDuration 60000 gives 30000.
     */
    private final double mAbsoluteMinValue;
    private final double mAbsoluteMaxValue;
    private boolean mIsTrimmerView = false;
    /**
     * Sum of the left handler and marker widths, set only by the trimmer constructor and 0
     * otherwise; checkTouch lets the progress marker be picked only when the selection is wider
     * than this.
     */
    private int mHandlerGap;
    private Context mContext;
    private DrawHelper mDrawHelper;
    /**
     * The handler and marker drawables keep their bounds between frames and are moved by deltas,
     * so their bounds are part of the view's state.
     */
    private NinePatchDrawable mPreviewMarkerDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.handler_hifi_player_point, null);
    private NinePatchDrawable mBookmarkDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.handler_hifi_bookmark, null);
    /**
     * Loaded from the same resource as mBookmarkDrawable; initializationUi calls mutate() on it
     * before tinting, which gives it its own state so its selected tint does not also recolor the
     * plain bookmarks.
     */
    private NinePatchDrawable mPlayingDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.handler_hifi_bookmark, null);
    private NinePatchDrawable mLeftHandlerDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.handler_hifi_player_left, null);
    private NinePatchDrawable mRightHandlerDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.handler_hifi_player_right, null);
    private VectorDrawable mTimeTextBGDrawable = (VectorDrawable) getResources().getDrawable(R.drawable.svg_text_hifi_trim_bubble_point, null);
    private VectorDrawable mLeftSelectedTimeTextBGDrawable = (VectorDrawable) getResources().getDrawable(R.drawable.svg_text_hifi_trim_bubble_pressed, null);
    private VectorDrawable mLeftTimeTextBGDrawable = (VectorDrawable) getResources().getDrawable(R.drawable.svg_text_hifi_trim_bubble_normal, null);
    private VectorDrawable mRightSelectedTimeTextBGDrawable  = (VectorDrawable) getResources().getDrawable(R.drawable.svg_text_hifi_trim_bubble_pressed, null);
    private VectorDrawable mRightTimeTextBGDrawable  = (VectorDrawable) getResources().getDrawable(R.drawable.svg_text_hifi_trim_bubble_normal, null);
    /**
     * Theme-aware drawables for the shaded selection and for the area up to the maximum trim
     * length.
     */
    private Drawable mWaveSelectAreaDrawable = getResources().getDrawable(R.drawable.wave_select_area,getContext().getTheme()); //trimm
    private Drawable mWaveMaximumAreaDrawable = getResources().getDrawable(R.drawable.wave_max_select_area,getContext().getTheme()); //trimm
    private RectF mWaveSelectRect = new RectF();
    private RectF mWaveMaximumRect = new RectF();
    /**
     * Min and max stay in [0,1] with min <= max, kept by their setters. Progress is not clamped by
     * its setter; the limit is the maximum selection length as a normalized value.
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    private double mNormalizedProgressValue = 0d;
    private double mNormalizedLimitValue = 1d;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to true when a seek listener is registered; nothing in this class resets it.
     */
    public boolean mlistenerEnabled = false;
    /**
     * True from a down that hit a target until the up or the lift of the active pointer; move
     * events are ignored while it is false.
     */
    private boolean mIsDragging;
    /**
     * Twice the left handler's width: how close, by the values getTouchRangeAbs returns, a touch
     * must be to grab a handler. A 20 px handler gives 40.
     */
    private float mTouchRange;//trimm
    /**
     * Last touch coordinates. Only the down clamps x to [0, width]; move events store the raw x.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pixel edges of the shaded selection, recomputed on each draw by drawSelectionWaveArea.
     */
    private float mSelectionStartPos;//trimm
    private float mSelectionEndPos;//trimm
    private PlayerScreenUtil mPlayerScreenUtil;//trimm
    private Paint mLimiterMaxRangePaint;
    public boolean mPreviewAddBookMark;
    /**
     * Last x each drawable was moved to. The next draw shifts the current bounds by the
     * difference, so these must match the bounds' left edges; both start at 0.
     */
    private double mStartPos;
    private double mLeftHandlerStartPos;
    private double mRightHandlerStartPos;
    /**
     * When true, the next drawPreviewMarker positions the marker through
     * seekPreviewMarkerPosition, which clears the flag again.
     */
    private boolean mPreviewSeekMarker;
    private boolean mShowBookmark;
    /**
     * Id of the pointer that started the drag; onActionMove reads coordinates only for this
     * pointer.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private AccessibilityEventSender mAccessibilityEventSender;
    private OnPreviewMarkerSeekChangeListener mMarkerSeekListener;
    private OnPreviewMarkerProgressBarChangeListener mMarkerProgressListener;
    /**
     * Pixel offsets from the touch to the selection start and end, captured when a touch lands
     * between the handlers, so that dragging the whole selection keeps its width.
     */
    private float mDistanceMin;//trimm distance from touch point to selection start
    private float mDistanceMax;//trimm distance from touch point to selection end
    /**
     * Pixel widths for the minimum and maximum selection, refreshed by each trackTouchEvent in
     * trimmer mode. drawMaximumSelectAreaLength reads the maximum, so that area reflects the last
     * tracked touch.
     */
    public float mTrimDistanceMin;//trimm
    private float mTrimDistanceMax;//trimm
    /**
     * Half the marker width; in setNormalisedValue a handler dragged closer than this to a view
     * edge snaps onto that edge.
     */
    private float mPreviewMarkerDistance;
    /**
     * Half a cell width. It is passed to every normalized/screen conversion and added again when
     * shading and placing bubbles.
     */
    private float mMarkerMargin;//trimm
    /**
     * Vertical extent of the waveform band. Every marker drawable spans from mBaseLineHeight to
     * mDownBaseLineHeight, and time bubbles sit above it; onLayout refreshes both values.
     */
    private float mBaseLineHeight;
    private float mDownBaseLineHeight;
    /**
     * Screen density, used as the limiter line's stroke width so that it is one
     * density-independent pixel wide.
     */
    float mDensity;
    /**
     * Reused on each draw to hold the measured text bounds used for vertical centering.
     */
    private final Rect mTextBounds = new Rect();

    /**
     * Trimmer-capable constructor. The other constructors leave mIsTrimmerView false, so those
     * views draw and drag only the progress marker.
     */
    public PreviewMarker(Context context,boolean isTrimmerView,DrawHelper drawHelper) {
        this(context, null, drawHelper);
        trimIntialization(isTrimmerView);
    }

    public PreviewMarker(Context context, AttributeSet attrs, DrawHelper drawHelper) {
        this(context, attrs, 0,drawHelper);
    }

    /**
     * mDrawHelper must be assigned before initializationUi, which reads the screen info from it.
     * The drawable fields are initialized after super returns, before this body runs, so they
     * exist by then.
     */
    public PreviewMarker(Context context, AttributeSet attrs, int defStyle, DrawHelper drawHelper) {
        super(context, attrs, defStyle);
        this.mDrawHelper = drawHelper;
        mAbsoluteMinValue = 0d;
        mAbsoluteMaxValue = 1000000d;
        mContext = context;
        mPlayerScreenUtil = PlayerScreenUtil.getInstance();//trimm
        initializationUi(context);
    }

    public void setShowBookmark(boolean isShowBookMark, boolean isPreviewAddBookMark) {
        this.mShowBookmark = isShowBookMark;
        this.mPreviewAddBookMark = isPreviewAddBookMark;
    }

    public void setPreviewSeekMarker(boolean previewMarkerMoving) {
        this.mPreviewSeekMarker = previewMarkerMoving;
    }

    public void setPreviewMarkerSeekChangeListener(
            OnPreviewMarkerSeekChangeListener vrPreviewMarkerChangeListener) {
        this.mMarkerSeekListener = vrPreviewMarkerChangeListener;
        mlistenerEnabled = true;
    }

    public void setPreviewMarkerProgressBarChangeListener(
            OnPreviewMarkerProgressBarChangeListener previewMarkerProgressBarChangeListener) {
        this.mMarkerProgressListener = previewMarkerProgressBarChangeListener;
    }

    /**
     * Sets touch and margin sizes from drawable widths and screen info, tints the drawables and
     * gives each marker drawable bounds at x = 0 spanning the waveform band. The zero left edge
     * pairs with the zero start positions that the delta-based movers rely on.
     */
    private void initializationUi(Context context) {
        mTouchRange = mLeftHandlerDrawable.getIntrinsicWidth() * 2;
        mPreviewMarkerDistance = mPreviewMarkerDrawable.getIntrinsicWidth() * 0.5f;
        mMarkerMargin = mDrawHelper.getScreenInfo().getCellWidth()/2f;
        mDensity = mDrawHelper.getScreenInfo().getDensity();
        mBaseLineHeight = mDrawHelper.getScreenInfo().getBaselineHeight();
        Log.i(TAG,"mBaseLineHeight "+mBaseLineHeight);
        Log.i(TAG,"mDownBaseLineHeight "+mDownBaseLineHeight);
        mDownBaseLineHeight = mDrawHelper.getScreenInfo().getDownBaseLineHeight();
        mPreviewMarkerDrawable.setTint(context.getColor(R.color.markerBackground));
        mPlayingDrawable.mutate().setTint(context.getColor(R.color.selected_preview));
        mPreviewMarkerDrawable.setBounds(0,(int)mBaseLineHeight,mPreviewMarkerDrawable.getIntrinsicWidth(),(int)mDownBaseLineHeight);
        mBookmarkDrawable.setTint(getResources().getColor(R.color.bookmarkColor, null));
        mBookmarkDrawable.setBounds(0,(int)mBaseLineHeight,mBookmarkDrawable.getIntrinsicWidth(),(int)mDownBaseLineHeight);
        mLeftHandlerDrawable.setBounds(0,(int)mBaseLineHeight,mLeftHandlerDrawable.getIntrinsicWidth(),(int)mDownBaseLineHeight);
        mLeftHandlerDrawable.setTint(getResources().getColor(R.color.trim_handler_normal_color, null));
        mRightHandlerDrawable.setBounds(0,(int)mBaseLineHeight,mRightHandlerDrawable.getIntrinsicWidth(),(int)mDownBaseLineHeight);
        mRightHandlerDrawable.setTint(getResources().getColor(R.color.trim_handler_normal_color, null));
        mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.play_preview_timetext_dimen));
        mPaint.setColor(mContext.getResources().getColor(R.color.player_time_text_color, null));
        // A null family with style 0 gives the default typeface in normal style.
        mPaint.setTypeface(Typeface.create((String) null, 0));
        // Centered alignment makes the x passed to drawText the middle of the text, which is why
        // the bubble code computes a center such as textCurrentPos.
        mPaint.setTextAlign(Paint.Align.CENTER);
        Log.i(TAG,"Density "+mDensity);
        mLimiterMaxRangePaint = new Paint();
        mLimiterMaxRangePaint.setColor(context.getResources().getColor(R.color.trim_maximum_wave_limiter_color,null));
        mLimiterMaxRangePaint.setStyle(Paint.Style.STROKE);
        mLimiterMaxRangePaint.setStrokeWidth(mDensity);
        mLimiterMaxRangePaint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    /**
     * Gap compared with the selection width in checkTouch: a 20 px handler and a 10 px marker give
     * 30 px.
     */
    private void trimIntialization(boolean isTrimmerView) {
        mHandlerGap = mLeftHandlerDrawable.getIntrinsicWidth() + mPreviewMarkerDrawable.getIntrinsicWidth();
        this.mIsTrimmerView = isTrimmerView;
    }

    /**
     * Moves the left handler by the change since the last call rather than to an absolute x: with
     * bounds.left 100, last position 100 and currentPos 130, diff is 30 and the handler is drawn
     * from 130. Top and bottom are reset so layout changes apply. It draws at once, so it is meant
     * to be called within a draw pass.
     */
    public void setLeftHandlerPos(float currentPos,boolean moveLeft,Canvas canvas){
            double diff = currentPos - mLeftHandlerStartPos;
            mLeftHandlerStartPos = currentPos;

            // set left handler position drawable
            Rect bounds = mLeftHandlerDrawable.copyBounds();
            bounds.left = (int) (bounds.left + diff);
            bounds.right = (int) (bounds.right + diff);
            bounds.top = (int)mBaseLineHeight;
            bounds.bottom = (int)mDownBaseLineHeight;
            mLeftHandlerDrawable.setBounds(bounds);
        if(moveLeft){
            mLeftHandlerDrawable.setTint(mContext.getColor(R.color.selected_preview));
        }else{
            mLeftHandlerDrawable.setTint(getResources().getColor(R.color.trim_handler_normal_color, null));
        }
            mLeftHandlerDrawable.draw(canvas);
    }

    /**
     * Mirror of setLeftHandlerPos for the right handler, driven by mRightHandlerStartPos. The tint
     * switches to the selected color while that handler is being dragged.
     */
    public void setRightHandlerPos(float currentPos,boolean moveRight,Canvas canvas){
        double diff = currentPos - mRightHandlerStartPos;
        mRightHandlerStartPos = currentPos;

        // set right handler position drawable
        Rect bounds = mRightHandlerDrawable.copyBounds();
        bounds.left = (int) (bounds.left + diff);
        bounds.right = (int) (bounds.right + diff);
        bounds.top = (int)mBaseLineHeight;
        bounds.bottom = (int)mDownBaseLineHeight;
        mRightHandlerDrawable.setBounds(bounds);
        if(moveRight){
            mRightHandlerDrawable.setTint(mContext.getColor(R.color.selected_preview));
        }else{
            mRightHandlerDrawable.setTint(getResources().getColor(R.color.trim_handler_normal_color, null));
        }
        mRightHandlerDrawable.draw(canvas);
    }

    /**
     * Moves the playback marker by the delta from mStartPos and draws it; this is the normal path
     * used when mPreviewSeekMarker is false.
     */
    void setPreviewMarkerPosition(double currentPos,Canvas canvas) {
        double diff = currentPos - mStartPos;
        mStartPos = currentPos;

        // set preview marker position drawable
        Rect bounds = mPreviewMarkerDrawable.copyBounds();
        bounds.left = (int) (bounds.left + diff);
        bounds.right = (int) (bounds.right + diff);
        bounds.top = (int)mBaseLineHeight;
        bounds.bottom = (int)mDownBaseLineHeight;
        mPreviewMarkerDrawable.setBounds(bounds);
        mPreviewMarkerDrawable.draw(canvas);
    }

    /**
     * Both branches shift by the same signed delta as setPreviewMarkerPosition. Afterwards the
     * base becomes the drawn left edge, truncated to int, rather than currentPos, and the seek
     * flag is cleared, so later frames go back to setPreviewMarkerPosition.
     */
    void seekPreviewMarkerPosition(double currentPos,Canvas canvas) {
        Log.i(TAG, "seekPreviewMarkerPosition startPos " + mStartPos);
        double diff;
        Rect bounds = mPreviewMarkerDrawable.copyBounds();
        if (currentPos < mStartPos) {
            diff = mStartPos - currentPos;
            bounds.left = (int) (bounds.left - diff);
            bounds.right = (int) (bounds.right - diff);

        } else {
            diff = currentPos - mStartPos;
            bounds.left = (int) (bounds.left + diff);
            bounds.right = (int) (bounds.right + diff);
        }
        // set preview marker position drawable
        bounds.top = (int)mBaseLineHeight;
        bounds.bottom = (int)mDownBaseLineHeight;
        mPreviewMarkerDrawable.setBounds(bounds);
        mPreviewMarkerDrawable.draw(canvas);
        mStartPos = bounds.left;
        mPreviewSeekMarker = false;
    }

    /**
     * Resets the bounds to the origin before offsetting by the absolute position, so no state
     * carries between calls. That lets one drawable be drawn once for each bookmark in the cursor
     * loop.
     */
    public void showBookMarkDrawable(float currentPos,Canvas canvas) {
        mBookmarkDrawable.setBounds(0,(int)mBaseLineHeight,mBookmarkDrawable.getIntrinsicWidth(),(int)mDownBaseLineHeight);
        Rect bounds = mBookmarkDrawable.copyBounds();
        bounds.left = (int) (bounds.left + currentPos);
        bounds.right = (int) (bounds.right + currentPos);
        bounds.top = (int)mBaseLineHeight;
        bounds.bottom = (int)mDownBaseLineHeight;
        mBookmarkDrawable.setBounds(bounds);
        mBookmarkDrawable.draw(canvas);
    }

    /**
     * Same absolute placement as showBookMarkDrawable, but with the separately tinted drawable
     * used for the bookmark that matches the current bookmark position.
     */
    private void playingBookMarkDrawable(float currentPos,Canvas canvas) {
        mPlayingDrawable.setBounds(0,(int)mBaseLineHeight,mPlayingDrawable.getIntrinsicWidth(),(int)mDownBaseLineHeight);
        Rect bounds = mPlayingDrawable.copyBounds();
        bounds.left = (int) (bounds.left + currentPos);
        bounds.right = (int) (bounds.right + currentPos);
        bounds.top = (int)mBaseLineHeight;
        bounds.bottom = (int)mDownBaseLineHeight;
        mPlayingDrawable.setBounds(bounds);
        mPlayingDrawable.mutate();
        mPlayingDrawable.draw(canvas);
    }

    /**
     * Turns the tracked screen x into a normalized value for the current target; with no target,
     * nothing changes. LEFT and RIGHT snap to the view edge within mPreviewMarkerDistance, and
     * PROGRESS is clamped between the handlers' pixel positions.
     */
    private void setNormalisedValue(float screenCoord, float minScreenCoord, float maxScreenCoord ) {
        int width = getWidth();
        if (TouchLocation.LEFT.equals(mTouchLocation)) {
            if (screenCoord < mPreviewMarkerDistance) {
                Log.i(TAG,"left setNormilzed value called ");
                setNormalizedMinValue(mPlayerScreenUtil.screenToNormalized(0, width, mMarkerMargin));
            } else {
                Log.i(TAG,"left setNormilzed value called in elxe case ");
                setNormalizedMinValue(mPlayerScreenUtil.screenToNormalized(screenCoord, width, mMarkerMargin));
            }
        } else if (TouchLocation.RIGHT.equals(mTouchLocation)) {
            if (screenCoord > width - mPreviewMarkerDistance) {
                setNormalizedMaxValue(mPlayerScreenUtil.screenToNormalized(width, width , mMarkerMargin));
            } else {
                setNormalizedMaxValue(mPlayerScreenUtil.screenToNormalized(screenCoord, width, mMarkerMargin));
            }
        } else if (TouchLocation.PROGRESS.equals(mTouchLocation)) {
            if (screenCoord < minScreenCoord) {
                screenCoord = minScreenCoord;
            } else if (screenCoord > maxScreenCoord) {
                screenCoord = maxScreenCoord;
            }
            setNormalizedProgressValue(mPlayerScreenUtil.screenToNormalized(screenCoord, width, mMarkerMargin));
        } else if (TouchLocation.ALL.equals(mTouchLocation)) {
            Log.i(TAG, "TouchLocation.ALL value called setNormilizze");
            Log.i(TAG, "TouchLocation.ALL value called setNormilizze x " + screenCoord+" distancemin"+mDistanceMin);
            double almin = mPlayerScreenUtil.screenToNormalized(screenCoord - mDistanceMin, width, mMarkerMargin);
            Log.i(TAG, "TouchLocation.ALL value called setNormilizze almin " + almin);
            setNormalizedMinValue(almin);
            setNormalizedMaxValue(mPlayerScreenUtil.screenToNormalized(screenCoord + mDistanceMax, width, mMarkerMargin));
        }
    }

    /**
     * Baselines may change with layout; refreshing them here lets the next draw use the new band.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBaseLineHeight = mDrawHelper.getScreenInfo().getBaselineHeight();
        mDownBaseLineHeight = mDrawHelper.getScreenInfo().getDownBaseLineHeight();
    }

    /**
     * Paint order sets stacking: bookmarks first, then selection shading, the maximum area in
     * attach mode, the handlers and the marker, and in trimmer mode the interval bubble last,
     * while the whole selection is dragged. The pressed look of each target comes from
     * mTouchLocation.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        drawBookmark(canvas,mPlayerScreenUtil.normalizedToScreen(mNormalizedProgressValue,width,mMarkerMargin));
        if(mIsTrimmerView){
            drawSelectionWaveArea(canvas);
            if(VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)){
                drawMaximumSelectAreaLength(mTouchLocation,canvas);
            }
            drawLeftHandler(mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue,width,mMarkerMargin),TouchLocation.LEFT.equals(mTouchLocation),canvas);
            drawRightHandler(mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue,width,mMarkerMargin),TouchLocation.RIGHT.equals(mTouchLocation),canvas);
            drawPreviewMarker(mPlayerScreenUtil.normalizedToScreen(mNormalizedProgressValue,width,mMarkerMargin),TouchLocation.PROGRESS.equals(mTouchLocation),canvas);
            if(TouchLocation.ALL.equals(mTouchLocation)){
                drawIntervalTime(mLastTouchX,canvas);
            }
        }else{
            drawPreviewMarker(mPlayerScreenUtil.normalizedToScreen(mNormalizedProgressValue,width,mMarkerMargin),TouchLocation.PROGRESS.equals(mTouchLocation),canvas);
        }
    }

    /**
     *  Draws the area the selection can still grow into up to the maximum trim length, with a limit line.
     */
    private void drawMaximumSelectAreaLength( TouchLocation mTouchLoc, Canvas canvas) {
        // Only the handler being dragged gets the area drawn. Everything is in pixels offset by
        // mMarkerMargin, as in drawSelectionWaveArea.
        int width = getWidth();
        float maxLength;
        float minLength = 0;
        if(TouchLocation.RIGHT.equals(mTouchLoc)){
            // Right handler: limiter is the current selection width, and limitValue is how far the
            // right edge can still go. Margin 10, min at 100, max at 300 and mTrimDistanceMax 350
            // give maxLength 310, limiter 200 and limitValue 460, capped at width - 20.
            maxLength = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue,width,mMarkerMargin) + mMarkerMargin;
           float limiter =  maxLength - (mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue,width,mMarkerMargin) + mMarkerMargin);
            VRLog.i(TAG,"rightHandler selection inside mTrimDistanceMax"+mTrimDistanceMax);
            VRLog.i(TAG,"rightHandler selection inside limiter"+limiter);
            float limitValue = (mTrimDistanceMax - limiter) + maxLength;
            float maxLimitScreen = width - mMarkerMargin*2;
            if(limitValue > maxLimitScreen){
                limitValue = maxLimitScreen;
            }
            VRLog.i(TAG,"rightHandler limitValue"+limitValue);
            // Nothing is drawn once the selection already reaches the maximum width.
            if(limiter < mTrimDistanceMax){
                mWaveMaximumRect.set(maxLength, mBaseLineHeight, limitValue, mDownBaseLineHeight);
                mWaveMaximumAreaDrawable.setBounds((int) mWaveMaximumRect.left, (int) mWaveMaximumRect.top,
                        (int) mWaveMaximumRect.right, (int) mWaveMaximumRect.bottom);
                mWaveMaximumAreaDrawable.draw(canvas);
                canvas.drawLine(limitValue,mBaseLineHeight,limitValue,mDownBaseLineHeight,mLimiterMaxRangePaint);
            }
        }else if(TouchLocation.LEFT.equals(mTouchLoc)){
            // Left handler mirror: limitValue is the start edge minus the remaining allowed width,
            // floored at twice the margin, and the area runs from there to the start edge.
            maxLength = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue,width,mMarkerMargin)+mMarkerMargin;
            minLength = mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue,width,mMarkerMargin)+mMarkerMargin;
           float limiter =  maxLength - minLength;
            VRLog.i(TAG,"leftHandler limiter"+limiter);
            float limitValue = minLength - (mTrimDistanceMax - limiter);
            VRLog.i(TAG,"leftHandler inside limitValue"+limitValue);
            float maxLimitScreen = mMarkerMargin*2;
            if(limitValue < maxLimitScreen){
                limitValue = maxLimitScreen;
            }
            if(limiter < mTrimDistanceMax){
                mWaveMaximumRect.set(limitValue, mBaseLineHeight, minLength, mDownBaseLineHeight);
                mWaveMaximumAreaDrawable.setBounds((int) mWaveMaximumRect.left, (int) mWaveMaximumRect.top,
                        (int) mWaveMaximumRect.right, (int) mWaveMaximumRect.bottom);
                mWaveMaximumAreaDrawable.draw(canvas);
                canvas.drawLine(limitValue,mBaseLineHeight,limitValue,mDownBaseLineHeight,mLimiterMaxRangePaint);
            }
        }
    }

    /**
     * Shades the band between the two handlers' pixel positions plus the margin, and stores those
     * edges in mSelectionStartPos and mSelectionEndPos.
     */
    private void drawSelectionWaveArea(Canvas canvas){
        int width = getWidth();
        mSelectionStartPos = mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue,width,mMarkerMargin) + mMarkerMargin;
        mSelectionEndPos = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue,width,mMarkerMargin) + mMarkerMargin;
        mWaveSelectRect.set(mSelectionStartPos, mBaseLineHeight, mSelectionEndPos, mDownBaseLineHeight);
        mWaveSelectAreaDrawable.setBounds((int) mWaveSelectRect.left, (int) mWaveSelectRect.top,
                (int) mWaveSelectRect.right, (int) mWaveSelectRect.bottom);
        mWaveSelectAreaDrawable.draw(canvas);
    }

    private void drawIntervalTime(float currentPos,Canvas canvas){
        // Converts the selected values to milliseconds; the int casts drop any fraction. A min of
        // 250000 with mFileDuration 120000 gives 30000.
        mStartDurationMills = ((int) getSelectedMinValue()) * mFileDuration / 1000000L;
        mEndDurationMills = ((int) getSelectedMaxValue()) * mFileDuration / 1000000L;
        String result;
        String timeStart = VRTimerUtils.getTimerFormatMills(mContext,mStartDurationMills,false,false);
        String timeEnd = VRTimerUtils.getTimerFormatMills(mContext,mEndDurationMills,false,false);
        // For Arabic the two times are joined in reverse order.
        if("ar".equals(Locale.getDefault().getLanguage())) {
            result = timeEnd + " ~ " + timeStart;
        }else{
            result = timeStart + " ~ " + timeEnd;
        }
        float startTextWidth;
        // Bubble width is the text plus half a handler width and a margin. It is centered on the
        // touch x and then pushed inside the view: if it runs past the right edge it is
        // right-aligned, otherwise if it starts at or before 0 it is left-aligned.
        startTextWidth = mPaint.measureText(result) + mRightHandlerDrawable.getIntrinsicWidth() / 2 + mMarkerMargin;
        // Bubbles end 6 px above the waveform band.
        float textDrawAreaHeight = mBaseLineHeight - 6f;
        mPaint.getTextBounds(result, 0, result.length(), mTextBounds);
        int currentPosition = (int)currentPos;//floating point to int convert intentionaly
        float textCurrentPos = currentPosition;
        float xPos = currentPosition - (int) (startTextWidth / 2);
        float xPosEnd = currentPosition + (int) (startTextWidth / 2);
        int width = getWidth();
        if (xPosEnd >= width){
            xPos = width - (int) (startTextWidth);
            xPosEnd = width;
            textCurrentPos = width - (int) (startTextWidth / 2);
        }else if (xPos <= 0) {
            xPosEnd = (int) startTextWidth ;//intentionaly type casting
            textCurrentPos = startTextWidth / 2;
            xPos = 0;
        }
        // The tint is set on every draw; drawRightHandler sets this drawable's bounds but draws
        // the pressed bubble instead.
        mRightTimeTextBGDrawable.setTint(mContext.getColor(R.color.selected_preview));
        mRightTimeTextBGDrawable.setBounds((int) xPos, 0, (int)xPosEnd, (int) textDrawAreaHeight);//Text background square view
        mRightTimeTextBGDrawable.draw(canvas);//Text background square view
        // Vertical centering: the text height plus half the free space. A bubble bottom of 40 and
        // text height 14 give a baseline of 14 + 13 = 27.
        canvas.drawText(result, textCurrentPos, mTextBounds.height()
                + (mRightTimeTextBGDrawable.getBounds().bottom - mTextBounds.height()) / 2, mPaint);
    }

    private void drawRightHandler(float currentPos, boolean moveRight, Canvas canvas){
        float startTextWidth;
        int width = getWidth();
        // The end label is raised to at least 1000, so it never shows a time below that.
        mEndDurationMills = ((int) getSelectedMaxValue()) * mFileDuration / 1000000L;
        if(mEndDurationMills < 1000L){
            mEndDurationMills = 1000L;
        }
        String result = VRTimerUtils.getTimerFormatMills(mContext,mEndDurationMills,false,false);
        startTextWidth = mPaint.measureText(result) + mRightHandlerDrawable.getIntrinsicWidth() / 2 + mMarkerMargin;
        mPaint.getTextBounds(result, 0, result.length(), mTextBounds);
        float startPosText = mBaseLineHeight - 6f;
        int currentPosition = (int)currentPos;//floating point to int
        int xPos = (int) (currentPosition - startTextWidth);
        // The handler sits one pixel plus half its width to the right of the end position;
        // drawLeftHandler places its own handler the same way on the left, so the handlers flank
        // the selection.
        setRightHandlerPos((int) (currentPos + 1)  + mRightHandlerDrawable.getIntrinsicWidth() / 2,moveRight,canvas);
        // The time bubble is drawn only while this handler is being dragged.
        if(moveRight){
            // The bubble goes left of the handler when that still starts past x = 0 with 10 px to
            // spare. Otherwise it goes right. With currentPos 50 and a text width of 80, xPos is
            // -30 and then -40, so it goes right, starting at 50 + margin.
            xPos = xPos - 10;
            boolean leftTextFitScreen = xPos > 0;
            float textCurrentPos;
            int xPosEnd;
            if (leftTextFitScreen) {
                xPos = (int) (currentPosition - (startTextWidth - mMarkerMargin));
                xPosEnd = currentPosition + (int) mMarkerMargin;
                textCurrentPos = currentPosition - (startTextWidth / 2) + mMarkerMargin;
            } else {
                xPos = currentPosition + (int) (mMarkerMargin);
                xPosEnd = (int) (currentPosition + startTextWidth) + (int) mMarkerMargin;
                textCurrentPos = startTextWidth / 2 + currentPosition + mMarkerMargin;
            }
            // Final clamps keep the bubble on screen; the right-edge check runs last and wins if
            // both apply.
            if (xPos <= 0) {
                xPosEnd = (int) startTextWidth + (int) mMarkerMargin;
                textCurrentPos = startTextWidth / 2;
                xPos = 0;
            }
            if(xPosEnd >= width){
                xPos = width - (int) (startTextWidth);
                textCurrentPos = width - (int) (startTextWidth / 2);
                xPosEnd = width;
            }
            mRightSelectedTimeTextBGDrawable.setBounds(xPos, 0, xPosEnd, (int) startPosText);
            mRightTimeTextBGDrawable.setBounds(xPos, 0, xPosEnd, (int) startPosText);
            mRightSelectedTimeTextBGDrawable.draw(canvas);
            canvas.drawText(result, textCurrentPos, mTextBounds.height() + (mRightSelectedTimeTextBGDrawable.getBounds().bottom - mTextBounds.height()) / 2, mPaint);
        }
    }

    private void drawLeftHandler(float currentPos, boolean moveLeft, Canvas canvas){
        // Same 0 to 1,000,000 to milliseconds conversion as the other labels, without the 1000
        // floor that the right handler applies.
        mStartDurationMills = ((int) getSelectedMinValue()) * mFileDuration / 1000000L;
        String result = VRTimerUtils.getTimerFormatMills(mContext,mStartDurationMills,false,false);
        float startPosText = mBaseLineHeight - 6f;
        float startTextWidth = mPaint.measureText(result) + mLeftHandlerDrawable.getIntrinsicWidth() / 2 + mMarkerMargin;
        mPaint.getTextBounds(result, 0, result.length(), mTextBounds);
        int width = getWidth();
        setLeftHandlerPos((int) (currentPos + 1) - mLeftHandlerDrawable.getIntrinsicWidth() / 2,moveLeft,canvas);
        if(moveLeft){
            float textCurrentPos;
            int xPosEnd;
            int xPos;
            // Despite its name, this is true when a right-side bubble would overflow, and then the
            // bubble goes left. With width 480, currentPos 420 and text width 80, 420 + 80 + 10 =
            // 510 > 480, so it is placed left.
            boolean rightTextFitScreen = currentPos + startTextWidth + 10 > width;
            if (rightTextFitScreen) {
                xPos = (int) ((int) currentPos - (startTextWidth - mMarkerMargin));
                xPosEnd = (int) currentPos + (int) mMarkerMargin;
                textCurrentPos = (int) currentPos - (startTextWidth / 2) + mMarkerMargin;
            } else {
                xPos = (int) currentPos + (int) (mMarkerMargin);
                xPosEnd = (int) ((int) currentPos + startTextWidth) + (int) mMarkerMargin;
                textCurrentPos = startTextWidth / 2 + (int) currentPos + mMarkerMargin;
            }
            // Same edge clamps as the right handler, except that a left-clamped bubble here does
            // not add the margin to its end.
            if (xPos <= 0) {
                xPosEnd = (int) startTextWidth;
                textCurrentPos = startTextWidth / 2;
                xPos = 0;
            }
            if(xPosEnd >= width){
                xPos = width - (int) (startTextWidth);
                textCurrentPos = width - (int) (startTextWidth / 2);
                xPosEnd = width;
            }
            mLeftSelectedTimeTextBGDrawable.setBounds(xPos, 0, xPosEnd, (int) startPosText);
            mLeftTimeTextBGDrawable.setBounds(xPos, 0, xPosEnd, (int) startPosText);
            mLeftSelectedTimeTextBGDrawable.draw(canvas);
            canvas.drawText(result, textCurrentPos, mTextBounds.height() + (mLeftSelectedTimeTextBGDrawable.getBounds().bottom - mTextBounds.height()) / 2, mPaint);
        }
    }

    /**
     * Walks every row of the adapter's cursor and draws a marker at each "position" value.
     * Position / mFileDuration gives the normalized x, so 30000 of 120000 lands at 0.25. The row
     * exactly equal to the current bookmark position is held back and drawn last with the playing
     * drawable, so it sits on top. If several rows match, the last one wins.
     */
    private void drawBookmark(Canvas canvas,float currentPos) {
        float maxScreen;
        float minScreen;
        if (mShowBookmark) {
            maxScreen = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue,getWidth(),mMarkerMargin);
            minScreen = mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue,getWidth(),mMarkerMargin);
            if (mBookMarkadapter != null) {
                Cursor bookMarkcursor = mBookMarkadapter.getCursor();
                if (bookMarkcursor != null) {
                    try {
                        if (bookMarkcursor.getCount() > 0) {
                            // Throws if the column is missing; the catch below prints the trace
                            // and the frame continues without the remaining bookmarks.
                            int position = bookMarkcursor.getColumnIndexOrThrow("position");
                            boolean isBookMark = false;
                            double playingBookmarkPosition = 0.0d;
                            for (bookMarkcursor.moveToFirst(); !bookMarkcursor.isAfterLast(); bookMarkcursor
                                    .moveToNext()) {
                                double favoritePosition = bookMarkcursor.getDouble(position);
                                if (VRGlbBookmark.getCurrentBookmarkPosition() == favoritePosition) {
                                    isBookMark = true;
                                    playingBookmarkPosition = favoritePosition;
                                } else {
                                    float bookMarkPos = mPlayerScreenUtil.normalizedToScreen(
                                            (favoritePosition * 100 / mFileDuration) / 100.0, getWidth(),mMarkerMargin);
                                    showBookMarkDrawable(makeBoundryCordinate(bookMarkPos, maxScreen, minScreen),canvas);
                                }
                            }
                            if (isBookMark) {
                                float bookMarkPos = mPlayerScreenUtil.normalizedToScreen(
                                        (playingBookmarkPosition * 100 / mFileDuration) / 100.0, getWidth(),mMarkerMargin);
                                playingBookMarkDrawable(makeBoundryCordinate(bookMarkPos, maxScreen, minScreen),canvas);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clamps an x to [mMarkerMargin, width - 3 * mMarkerMargin], truncating the upper bound to
     * int; with width 480 and margin 10 that is [10, 450]. The max and min arguments do not take
     * part.
     */
    public float makeBoundryCordinate(float position, float maxScreenCoord,
                                                    float minScreenCoord) {
        if (position >= (getWidth() - mMarkerMargin * 3)) {
            position = (int) (getWidth() - mMarkerMargin * 3);
        } else if (position < mMarkerMargin) {
            position = mMarkerMargin;
        }
        return position;
    }

    /**
     * The marker and its bubble are drawn only while playing or outside trimmer mode, so a paused
     * trimmer shows no marker. The label uses a long cast before scaling progress to milliseconds.
     */
    private void drawPreviewMarker(float currentPos, boolean moveProgress, Canvas canvas){
        float startTextWidth;
        int width = getWidth();
        mProgressPositionMills = ((long) getSelectedProgressValue()) * mFileDuration / 1000000L;
        String result = VRTimerUtils.getTimerFormatMills(mContext,mProgressPositionMills,false,false);
        float startPosText = mBaseLineHeight - 6f;
        // Bubble width is the text plus the full marker width, centered on the marker x plus the
        // margin.
        startTextWidth = mPaint.measureText(result) + mPreviewMarkerDrawable.getIntrinsicWidth();
        mPaint.getTextBounds(result, 0, result.length(), mTextBounds);
        int currentPosition = (int)currentPos;
        float textCurrentPos;
        int xPosEnd;
        int xPos;
        xPos = currentPosition - (int) (startTextWidth / 2) + (int) mMarkerMargin;
        xPosEnd = currentPosition + (int) (startTextWidth / 2) + (int) mMarkerMargin;
        textCurrentPos = currentPosition + (int) mMarkerMargin;
        float minScreen = mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue, width , mMarkerMargin);
        float maxScreen = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue, width , mMarkerMargin);
        if ((IVRPlayServiceUtils.isPlaying()) || !mIsTrimmerView) {
            // The marker itself is kept between min and max - 1 in pixels, while the bubble below
            // follows the unclamped position.
            float seekPos = currentPosition;
            if (currentPos >= maxScreen) {
                seekPos = (int)(maxScreen - 1);
            } else if (currentPos < minScreen) {
                seekPos = (int)(minScreen);
            }
            if (mPreviewSeekMarker) {
                seekPreviewMarkerPosition(seekPos,canvas);
            } else {
                setPreviewMarkerPosition(seekPos,canvas);
            }
            // Bubble clamps: right-aligned if it would pass the right edge, otherwise left-aligned
            // if it starts at or before 0.
            if (xPosEnd >= width) {
                xPos = width - (int) startTextWidth;
                textCurrentPos = width - (int) (startTextWidth / 2);
                xPosEnd = width;
            } else if (xPos <= 0) {
                xPosEnd = (int) startTextWidth;
                textCurrentPos = (int) startTextWidth / 2;
                xPos = 0;
            }
            mTimeTextBGDrawable.setBounds(xPos, 0, xPosEnd, (int) startPosText);
            mTimeTextBGDrawable.draw(canvas);
            canvas.drawText(result, textCurrentPos, mTextBounds.height() + (mTimeTextBGDrawable.getBounds().bottom - mTextBounds.height()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hidden view drops any drag state and declines the event, so a gesture cannot continue
        // after the view is hidden.
        if (!isShown()) {
            setPressed(false);
            mIsDragging = false;
            invalidate();
            mTouchLocation = null;
            mLastTouchLocationAccessibility = null;
            mActivePointerId = INVALID_POINTER_ID;
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                // Only the down clamps x into the view; later moves may report positions outside
                // it.
                if(x < 0){
                    mLastTouchX = 0;
                }else if (x > getWidth()) {
                    mLastTouchX = getWidth();
                }else{
                    mLastTouchX = x;
                }
                mLastTouchY = y;
                mActivePointerId = event.getPointerId(0);
                // Outside trimmer mode every down grabs the progress marker; in trimmer mode
                // checkTouchLocation chooses, and may return null.
                if(!mIsTrimmerView){
                    mTouchLocation = TouchLocation.PROGRESS;
                }else{
                    mTouchLocation = checkTouchLocation(mLastTouchX,mLastTouchY);
                }
                mLastTouchLocationAccessibility = mTouchLocation;
                if (mTouchLocation == null) {
                    // With no target, the event goes to the superclass and its result is returned,
                    // so this view does not claim the gesture.
                    return super.onTouchEvent(event);
                } else {
                    setPressed(true);
                    invalidate();
                    mIsDragging = true;
                    // Tracking on the down means that a tap alone already moves the grabbed target
                    // to the touch.
                    trackTouchEvent(mLastTouchX,mLastTouchY);
                    scheduleAccessibilityEventSender();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    onActionMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                onActionUp();
                break;
            // A second finger is ignored; the drag stays with the first pointer.
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onActionPointerUp(event);
                break;
            }
            // Cancel clears only the pressed state and the pointer id; mIsDragging and
            // mTouchLocation keep their values.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mActivePointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * A handler hit takes priority. Otherwise a touch strictly between the handlers selects the
     * whole range and records its offsets: min 100, max 300 and a touch at 180 give mDistanceMin
     * 80 and mDistanceMax 120. The local variable shadows the field; the caller stores the result.
     */
    private TouchLocation checkTouchLocation(float touchX, float touchY){
        float minScreenCoord = mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue,getWidth(),mMarkerMargin);
        float maxScreenCoord = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue,getWidth(),mMarkerMargin);
        Log.i(TAG, "minScreenCoord" + minScreenCoord);
        Log.i(TAG, "maxScreenCoord" + maxScreenCoord);
        TouchLocation mTouchLocation = checkTouch(touchX,maxScreenCoord,minScreenCoord);
        if (mTouchLocation == null && minScreenCoord < touchX && maxScreenCoord > touchX){
            mTouchLocation = TouchLocation.ALL;
            mDistanceMin = touchX - minScreenCoord;
            mDistanceMax = maxScreenCoord - touchX;
            Log.i(TAG, "touchX" + touchX);
            Log.i(TAG, "mDistanceMin" + mDistanceMin);
            Log.i(TAG, "mDistanceMax" + mDistanceMax);
        }
        return mTouchLocation;
    }

    /**
     * The getTouchRangeAbs values are compared with each other and with mTouchRange, smaller
     * counting as nearer.
     */
    private TouchLocation checkTouch(float touchX, float maxScreenCoord, float minScreenCoord ) {
        int width = getWidth();
        float leftPos = mPlayerScreenUtil.getTouchRangeAbs(touchX, mNormalizedMinValue,width,mMarkerMargin);
        float rightPos = mPlayerScreenUtil.getTouchRangeAbs(touchX, mNormalizedMaxValue,width,mMarkerMargin);
        float progressPos = mPlayerScreenUtil.getTouchRangeAbs(touchX, mNormalizedProgressValue,width,mMarkerMargin);
        // While playing with a selection wider than mHandlerGap, the progress marker competes too,
        // and this branch never returns null: whatever is not a near handler becomes PROGRESS.
        if (IVRPlayServiceUtils.isPlaying() && ((maxScreenCoord - minScreenCoord) > mHandlerGap )) {
            if (progressPos < leftPos) {
                if (rightPos < progressPos && rightPos <= mTouchRange) {
                    return TouchLocation.RIGHT;
                } else {
                    return TouchLocation.PROGRESS;
                }
            } else {
                if (leftPos <= mTouchRange ) {
                    return TouchLocation.LEFT;
                } else {
                    return TouchLocation.PROGRESS;
                }
            }
        } else {
            // Otherwise only the nearer handler can be picked, RIGHT on a tie, and only within
            // mTouchRange; else null.
            if (rightPos <= leftPos) {
                if (rightPos <= mTouchRange) {
                    return TouchLocation.RIGHT;
                }
            } else {
                if (leftPos <= mTouchRange) {
                    return TouchLocation.LEFT;
                }
            }
        }
        return null;
    }

    private void onActionPointerUp(MotionEvent event) {
        VRLog.d(TAG,"onTouchEvent()  = MotionEvent.ACTION_POINTER_UP");
        // The index of the lifted pointer is packed into the action bits and extracted with the
        // mask and shift.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            VRLog.w(TAG,"onTouchEvent()  = pointerId == mActivePointerId");
            // The active pointer went up: stop dragging instead of switching to another pointer
            setPressed(false);
            invalidate();
            mIsDragging = false;
            mTouchLocation = null;
        }
    }

    /**
     * Applies the last tracked position once more, then reports it. The seek listener hears of
     * handler or whole-range drags, the progress listener of marker drags, and outside trimmer
     * mode both are told. Values are ints on the 0 to 1,000,000 scale.
     */
    private void onActionUp() {
        VRLog.d(TAG,"onTouchEvent()  = onActionUp");
        trackTouchEvent(mLastTouchX,mLastTouchY);
        setPressed(false);
        mIsDragging = false;
        invalidate();
        if (mMarkerSeekListener != null && (mTouchLocation == TouchLocation.LEFT || mTouchLocation == TouchLocation.RIGHT ||
                mTouchLocation == TouchLocation.ALL || !mIsTrimmerView)) {
            mMarkerSeekListener.onPreviewMarkerSeekUpdate(this, (int) getSelectedMinValue(),
                    (int) getSelectedMaxValue());
        }
        if (mMarkerProgressListener != null &&
                (mTouchLocation == TouchLocation.PROGRESS || !mIsTrimmerView)) {
            mMarkerProgressListener.onPreviewMarkerProgressUpdate(this, (int) getSelectedProgressValue());
        }
        // Clearing the target after the listeners ensures they saw which target was dragged; the
        // next down must choose again.
        mTouchLocation = null;
        mActivePointerId = INVALID_POINTER_ID;
    }

    /**
     * findPointerIndex resolves the active pointer's index in this event, since indices can shift
     * as fingers come and go.
     */
    private void onActionMove(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);
        mLastTouchX = x;
        mLastTouchY = y;
        invalidate();
        trackTouchEvent(mLastTouchX,mLastTouchY);
        if (mMarkerSeekListener != null &&
                (mTouchLocation == TouchLocation.LEFT || mTouchLocation == TouchLocation.RIGHT ||
                        mTouchLocation == TouchLocation.ALL || !mIsTrimmerView)) {
            mMarkerSeekListener.onPreviewMarkerSeekUpdate(this, (int) getSelectedMinValue(),
                    (int) getSelectedMaxValue());
        }
        // By operator precedence this reads (PROGRESS and not playing) or not trimmer, so in
        // trimmer mode marker drags report progress during the move only while playback is
        // stopped.
        if (mMarkerProgressListener != null && (mTouchLocation == TouchLocation.PROGRESS
                && !IVRPlayServiceUtils.isPlaying() || !mIsTrimmerView)) {
            mMarkerProgressListener.onPreviewMarkerProgressUpdate(this, (int) getSelectedProgressValue());
        }
    }

    /**
     * Applies the trimmer's length limits to the touch x, then hands it to setNormalisedValue.
     * Outside trimmer mode, or with mFileDuration of 0 or less, x passes through unchanged, and
     * the duration check avoids dividing by zero.
     */
    private void trackTouchEvent(float x,float y) {
        VRLog.i(TAG, "-- trackTouchEvent() --");
        int width = getWidth();
        float touchX;
        float minScreenCoord = mPlayerScreenUtil.normalizedToScreen(mNormalizedMinValue, width, mMarkerMargin);
        float maxScreenCoord = mPlayerScreenUtil.normalizedToScreen(mNormalizedMaxValue, width, mMarkerMargin);
        touchX = x;
        if (mIsTrimmerView && (mFileDuration) > 0L) {
            // keep the handlers apart by a minimum length and within the maximum trim length
            double minNormalvalue = mPlayerScreenUtil.valueToNormalized(
                    (int) (1050000000L / (mFileDuration)),
                    mAbsoluteMinValue,mAbsoluteMaxValue);
            Log.i(TAG,"minNormalvalue"+minNormalvalue);
            Log.i(TAG,"mAbsoluteMinValue"+mAbsoluteMinValue);
            Log.i(TAG,"mAbsoluteMaxValue"+mAbsoluteMaxValue);
            float minDistance = mPlayerScreenUtil.normalizedToScreen2(minNormalvalue, width, mMarkerMargin);
            mTrimDistanceMin = minDistance;
            float maxDistance = mPlayerScreenUtil.normalizedToScreen2(mNormalizedLimitValue, width, mMarkerMargin);
            mTrimDistanceMax = maxDistance;
            Log.i(TAG,"minDistance"+minDistance);
            Log.i(TAG,"maxDistance"+maxDistance);
            // The minimum width is kept first: a dragged handler stops minDistance short of the
            // other one.
            if (TouchLocation.LEFT.equals(mTouchLocation)) {
                if (maxScreenCoord - touchX < minDistance) {
                    touchX = maxScreenCoord - minDistance;
                }
            } else if (TouchLocation.RIGHT.equals(mTouchLocation)) {
                if (touchX - minScreenCoord < minDistance) {
                    touchX = minScreenCoord + minDistance;
                }
            } else if (TouchLocation.ALL.equals(mTouchLocation)) {
                // Dragging the whole range is stopped only when the selection already sits on an
                // edge (min exactly at the margin, or max exactly at width - 3 * margin) and the
                // touch moves further toward it; the offset from the down is restored.
                if (Float.compare(minScreenCoord, mMarkerMargin) == 0 && mDistanceMin >= touchX - minScreenCoord) {
                    touchX = minScreenCoord + mDistanceMin;
                } else if (Float.compare(maxScreenCoord, (width - mMarkerMargin * 3)) == 0 && mDistanceMax >= maxScreenCoord - touchX) {
                    touchX = maxScreenCoord - mDistanceMax;
                }
            }
            // The maximum width is applied after the minimum, so if both conflict the maximum
            // wins. A limit of 0 or less applies none.
            if (maxDistance > 0) {
                if (TouchLocation.LEFT.equals(mTouchLocation)) {
                    if (maxScreenCoord - touchX > maxDistance) {
                        touchX = maxScreenCoord - maxDistance;
                    }
                } else if (TouchLocation.RIGHT.equals(mTouchLocation)) {
                    if (touchX - minScreenCoord > maxDistance) {
                        touchX = minScreenCoord + maxDistance;
                    }
                }
            }
        }
        Log.i(TAG,"x value "+touchX);
        Log.i(TAG,"min"+minScreenCoord);
        Log.i(TAG,"max"+maxScreenCoord);
        setNormalisedValue( touchX,minScreenCoord,maxScreenCoord);
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * The getters map the normalized values onto the 0 to 1,000,000 scale that the listeners and
     * time labels use.
     */
    public double getSelectedMinValue() {
        return mPlayerScreenUtil.normalizedToValue(mNormalizedMinValue,
                mAbsoluteMinValue,
                mAbsoluteMaxValue);
    }

    public double getSelectedMaxValue() {
        return mPlayerScreenUtil.normalizedToValue(mNormalizedMaxValue,
                mAbsoluteMinValue,
                mAbsoluteMaxValue);
    }

    /**
     * mAbsoluteMinValue and mAbsoluteMaxValue are fixed at 0 and 1,000,000 in the constructor, so
     * the value is converted through valueToNormalized on that range.
     */
    public void setSelectedMaxValue(int selectedMaxValue) {
        if (0 >= mAbsoluteMaxValue - mAbsoluteMinValue) {
            setNormalizedMaxValue(1);
        } else {
            setNormalizedMaxValue(mPlayerScreenUtil.valueToNormalized(selectedMaxValue, mAbsoluteMinValue, mAbsoluteMaxValue));
        }
    }

    /**
     * Stores the maximum selection length as a normalized value on the same 0 to 1,000,000 scale;
     * trackTouchEvent and the maximum-area drawing read it.
     */
    public void setSelectedLimitValue(int limitValuePercentage) {
        VRLog.d(TAG,"setSelectedLimitValue() : limitValuePercent = "+limitValuePercentage);
        mNormalizedLimitValue = mPlayerScreenUtil.valueToNormalized(limitValuePercentage, mAbsoluteMinValue, mAbsoluteMaxValue);
    }

    /**
     * Clamped to [0, max]: 0.7 with a max of 0.5 becomes 0.5, and -0.1 becomes 0. Invalidating
     * schedules a repaint at the new position.
     */
    public void setNormalizedMinValue(double value) {
        mNormalizedMinValue = Math.max(0,
                Math.min(1, Math.min(value, mNormalizedMaxValue)));
        Log.i(TAG,"setNormalizedMinValue"+mNormalizedMinValue);
        invalidate();
    }

    /**
     * Clamped to [min, 1]: 1.2 becomes 1, and 0.3 with a min of 0.4 becomes 0.4.
     */
    public void setNormalizedMaxValue(double value) {
        mNormalizedMaxValue = Math.max(0,
                Math.min(1, Math.max(value, mNormalizedMinValue)));
        invalidate();
    }


    /**
     * Stored without clamping; drawPreviewMarker keeps the marker between the handlers when
     * drawing. The log shows the previous value.
     */
    public void setNormalizedProgressValue(double mNormalizedProgressValue) {
        VRLog.e(TAG,"setNormalizedProgressValue"+this.mNormalizedProgressValue);
        this.mNormalizedProgressValue = mNormalizedProgressValue;
        invalidate();
    }

    public double getSelectedProgressValue() {
        return mPlayerScreenUtil.normalizedToValue(mNormalizedProgressValue,
                mAbsoluteMinValue,
                mAbsoluteMaxValue);
    }

    /**
     * Created once and reused. Removing any pending post first means quick repeated downs send
     * only one event, 200 ms after the last of them.
     */
    private void scheduleAccessibilityEventSender() {
        if (mAccessibilityEventSender == null) {
            mAccessibilityEventSender = new AccessibilityEventSender();
        } else {
            removeCallbacks(mAccessibilityEventSender);
        }
        postDelayed(mAccessibilityEventSender, TIMEOUT_SEND_ACCESSIBILITY_EVENT);
    }

    /**
     * Cancels a pending accessibility event.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending runnable keeps it from running after the view has left the window.
        if (mAccessibilityEventSender != null) {
            removeCallbacks(mAccessibilityEventSender);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Receives the selection's start and end as ints on the 0 to 1,000,000 scale, after moves and
     * at the up.
     */
    public interface OnPreviewMarkerSeekChangeListener {
        void onPreviewMarkerSeekUpdate(PreviewMarker pCustomRangeSeekBarView, int previewStartPosition, int previewEndPosition);
    }

    /**
     * Receives the marker position as an int on the 0 to 1,000,000 scale.
     */
    public interface OnPreviewMarkerProgressBarChangeListener {
        void onPreviewMarkerProgressUpdate(PreviewMarker pCustomRangeSeekBarView, int previewProgressPosition);
    }

    /**
     * Posted by scheduleAccessibilityEventSender; announces the view as selected to accessibility
     * services.
     */
    private class AccessibilityEventSender implements Runnable {
        @Override
        public void run() {
            VRLog.e(TAG,"sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)");
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }
}
