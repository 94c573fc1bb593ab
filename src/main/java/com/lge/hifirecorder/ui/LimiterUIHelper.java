/*
 * Shows a limiter marker line and slides it vertically with a 300 ms animation to match a limiter
 * progress value. The constructor looks up the view at once, so it must be created after the
 * activity layout is set. Progress 0 hides the line, and any other value places it (progress - 1)
 * dimension steps from the initial Y. Setting the same progress again does nothing.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.lge.hifirecorder.R;

public class LimiterUIHelper {

	private View mLimiterLine = null;
	private Activity mContext = null;
	private int mProgress = 0;
	private int mPreviousProgress = -1;
	float mCalculatedYPosition = 0f;
	float mPreviousYPosition = 0f;
	float mInitialYPosition = 0f;
	float mInitialXPosition = 0f;

	public LimiterUIHelper(Activity context) {
		mContext = context;
		initView();
	}

	private void initView() {
		mLimiterLine = mContext.findViewById(R.id.limiter_line);
		// Initial coordinates are scaled by pxToDp, which divides by xdpi / 160, and are then used
		// as the animation's base offsets.
		mInitialYPosition = pxToDp(mLimiterLine.getY());
		mInitialXPosition = pxToDp(mLimiterLine.getX());
		mPreviousYPosition = mInitialYPosition;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		// Only a changed value triggers an animation; the value is stored as previous in either
		// case.
		if(mProgress != mPreviousProgress)
		animateView();
		mPreviousProgress = mProgress;
	}

	void setProgressVisibility(boolean requestedVisibility) {
		if (requestedVisibility)
			mLimiterLine.setVisibility(View.VISIBLE);
		else
			mLimiterLine.setVisibility(View.INVISIBLE);
	}

	private void animateView() {
		// Any running animation is cleared before the next one starts, so the line does not finish
		// an outdated move.
		mLimiterLine.clearAnimation();
		if (mProgress == 0) {
			mLimiterLine.setVisibility(View.INVISIBLE);
		} else {
			mLimiterLine.setVisibility(View.VISIBLE);
			moveView();
		}
	}

	
	private void moveView() {
		// Example: progress 3 places the line at the initial Y plus two limiter_position_diff
		// steps.
		mCalculatedYPosition = mInitialYPosition
				+ (mProgress - 1)
				* mContext.getResources().getDimension(
						R.dimen.limiter_position_diff);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				mInitialXPosition, mInitialXPosition, mPreviousYPosition,
				mCalculatedYPosition);
		translateAnimation.setDuration(300);
		// fillAfter keeps the line at the end offset, and mPreviousYPosition lets the next move
		// start from there.
		translateAnimation.setFillAfter(true);
		mLimiterLine.startAnimation(translateAnimation);
		mPreviousYPosition = mCalculatedYPosition;
	}

/**
  * to convert px to dp
  */
	private int pxToDp(float px) {
		// Example: 320 px with xdpi 320 gives a factor of 2 and returns 160.
		return Math.round(px / getPixelScaleFactor());
	}

	private float getPixelScaleFactor() {
		return (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
	}

}
