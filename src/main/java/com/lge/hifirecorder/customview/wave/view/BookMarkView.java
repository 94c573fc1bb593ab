/*
 * Draws one tinted nine-patch bookmark that runs from the baseline to the lower baseline given by
 * DrawHelper's screen info, and moves it sideways as it is driven. setDrawableBounds places it
 * centred on an absolute x, while setBookMarkX, called repeatedly during the animation, shifts it
 * by the change since the last x. When the animator it listens to ends, the drawable is dropped,
 * later moves only hide the view, and the IAnimator set through addAnimatorListener is told on a
 * posted runnable, so that listener must be set before the animation ends.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.abslayer.IAnimator;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;

public class BookMarkView extends View implements
        Animator.AnimatorListener, Animator.AnimatorPauseListener {
    private final static String TAG = BookMarkView.class.getSimpleName();
    /**
     * Loaded during field initialisation, before init runs; onAnimationEnd sets it to null, and
     * from then on nothing is drawn.
     */
    private NinePatchDrawable mBookmarkDrawable = (NinePatchDrawable) getResources().
            getDrawable(R.drawable.handler_hifi_bookmark, null);
    private DrawHelper mDrawHelper;public IAnimator mAnimatorListener;
    private float mBaseLineHeight;
    private float mDownBaseLineHeight;
    /**
     * Last x the bookmark was placed at; setBookMarkX uses it to work out how far to move.
     */
    private int mBookMarkX;
    /**
     * Cleared by onAnimationEnd; while false, setBookMarkX hides the view and does not touch the
     * released drawable.
     */
    private boolean mAnimation = true;
    float mDensity;

    public BookMarkView(Context context, AttributeSet attrs, DrawHelper mDrawHelper) {
        super(context, attrs);
        init(context, mDrawHelper);
    }

    public BookMarkView(Context context, DrawHelper mDrawHelper) {
        super(context);
        init(context, mDrawHelper);
    }

    private void init(Context context, DrawHelper mDrawHelper) {
        this.mDrawHelper = mDrawHelper;
        mDensity = this.mDrawHelper.getScreenInfo().getDensity();
        mBaseLineHeight = this.mDrawHelper.getScreenInfo().getBaselineHeight();
        mDownBaseLineHeight = this.mDrawHelper.getScreenInfo().getDownBaseLineHeight();
        mBookmarkDrawable.setTint(getResources().getColor(R.color.bookmarkColor, null));
        // Initial bounds start at x 0 with the drawable's own width, and the height runs from the
        // baseline to the lower baseline, so the nine-patch stretches vertically.
        mBookmarkDrawable.setBounds(0, (int) mBaseLineHeight,
                mBookmarkDrawable.getIntrinsicWidth(), (int) mDownBaseLineHeight);
    }

    public void addAnimatorListener(IAnimator listener) {
        this.mAnimatorListener = listener;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Heights are refreshed here, but the drawable's bounds only pick up the new values on the
        // next setBookMarkX or setDrawableBounds call.
        mBaseLineHeight = mDrawHelper.getScreenInfo().getBaselineHeight();
        mDownBaseLineHeight = mDrawHelper.getScreenInfo().getDownBaseLineHeight();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // After onAnimationEnd the drawable is null, so both the bookmark and the children's
        // drawing are skipped.
        if (null != mBookmarkDrawable) {
            mBookmarkDrawable.draw(canvas);
            super.dispatchDraw(canvas);

        }
    }

    public int getBookMarkX() {
        return mBookMarkX;
    }

    public void setBookMarkX(int progressX) {
        if (mAnimation) {
            // The shift is the old x minus the new x, subtracted from both edges: moving from 100
            // to 90 gives 10, so the rect moves 10 pixels left; the top and bottom are reset from
            // the current heights.
            int objectSpeedX = mBookMarkX - progressX;
            mBookMarkX = progressX;
            Rect newRect = mBookmarkDrawable.copyBounds();
            newRect.left -= objectSpeedX;
            newRect.right -= objectSpeedX;
            newRect.top = (int) mBaseLineHeight;
            newRect.bottom = (int) mDownBaseLineHeight;
            mBookmarkDrawable.setBounds(newRect);
            invalidate();
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public void setDrawableBounds(int progressX) {
        Log.i(TAG, " setDrawableBounds bookmark value " + progressX);
        // Bounds are reset to x 0 first, so the placement is absolute rather than relative to the
        // last position; this needs the drawable, which is null after onAnimationEnd.
        mBookmarkDrawable.setBounds(0, (int) mBaseLineHeight,
                mBookmarkDrawable.getIntrinsicWidth(), (int) mDownBaseLineHeight);
        mBookMarkX = progressX;
        Rect newRect = mBookmarkDrawable.copyBounds();
        // Centres the drawable on progressX using integer halving: width 20 and progressX 100 give
        // left 90 and right 110.
        newRect.left += progressX - (mBookmarkDrawable.getIntrinsicWidth()) / 2;
        newRect.right += progressX - (mBookmarkDrawable.getIntrinsicWidth()) / 2;
        newRect.top = (int) mBaseLineHeight;
        newRect.bottom = (int) mDownBaseLineHeight;
        mBookmarkDrawable.setBounds(newRect);
        invalidate();
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        mBookmarkDrawable = null;
        mAnimation = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reports code 100, this animator and false to the listener set through
                // addAnimatorListener.
                mAnimatorListener.IAnimationEndAnimator(100, animation, false);
            }
        };
        // Posted, so the listener removes the animator from the lists after any loop over them
        // that ended it has finished.
        post(runnable);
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
}
