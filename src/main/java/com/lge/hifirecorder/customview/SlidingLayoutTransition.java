/*
 * Layout transition that slides children by animating their "xFraction" property, which views such
 * as SlidingFrameLayout expose in units of their own width. Appearing children move from one width
 * away (-1) back to their laid-out spot (0), and disappearing children go the other way. The
 * constructor builds both animators and sets a decelerating interpolator, 150 or 200 ms durations
 * and zero start delay on all four transition types. enableTransition switches those four types on
 * or off together.
 */
package com.lge.hifirecorder.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SlidingLayoutTransition extends LayoutTransition {
	private static final Interpolator cubicInOut = new DecelerateInterpolator();
    private static final int APPEARING_DURATION = 150;
    private static final int DISAPPEARING_DURATION = 200;

	public SlidingLayoutTransition() {
	    	//creating appearing events

	    	ObjectAnimator animator = ObjectAnimator.ofFloat(null, "xFraction", -1.0f, 0.0f);
	    	animator.addListener(new AnimatorListenerAdapter() {
	    		@Override
	    		public void onAnimationEnd(Animator animation) {
	    			// The target is cast to View, so this assumes the transition only runs on
	    			// views; clearing translationX leaves the view exactly at its laid-out
	    			// position once the slide finishes.
	    			View view = (View)((ObjectAnimator) animation).getTarget();
	    			view.setTranslationX(0.0f);
	    		}
    			});

	    	setAnimator(APPEARING, animator);


	    //creating disappearing events
ObjectAnimator animator1 = ObjectAnimator.ofFloat(null, "xFraction", 0.0f, -1.0f);
	    	animator1.addListener(new AnimatorListenerAdapter() {
	    		@Override
	    		public void onAnimationEnd(Animator animation) {
	    			// Same reset as for appearing: after sliding out to -1, translationX is set
	    			// back to 0 so a view that is shown again does not start offset.
	    			View view = (View)((ObjectAnimator) animation).getTarget();
	    			view.setTranslationX(0.0f);

	    		}

	    	});

	    	setAnimator(DISAPPEARING, animator1);

	    	// All four types share one DecelerateInterpolator instance, so appear, disappear and
	    	// the neighbours' change moves ease out alike.
	    	setInterpolator(APPEARING, cubicInOut);
	    	setInterpolator(CHANGE_APPEARING,cubicInOut);
	    	setInterpolator(DISAPPEARING,  cubicInOut);
	    	setInterpolator(CHANGE_DISAPPEARING,cubicInOut);

	    	// Change animations use the same duration as the slide they accompany, so siblings
	    	// move in step with the appearing or disappearing child.
	    	setDuration(APPEARING, APPEARING_DURATION);
	    	setDuration(CHANGE_APPEARING, APPEARING_DURATION);
	    	setDuration(DISAPPEARING, DISAPPEARING_DURATION);
	    	setDuration(CHANGE_DISAPPEARING, DISAPPEARING_DURATION);

	    	setStartDelay(APPEARING, 0);
	    	setStartDelay(DISAPPEARING, 0);
	    	setStartDelay(CHANGE_APPEARING, 0);
	    	setStartDelay(CHANGE_DISAPPEARING, 0);
	  }
	/**
	 * The four types are toggled together, so change animations never run without the slides they
	 * accompany, or the reverse.
	 */
	public void enableTransition(boolean enable) {
        if (enable) {
            enableTransitionType(APPEARING);
            enableTransitionType(DISAPPEARING);
            enableTransitionType(CHANGE_APPEARING);
            enableTransitionType(CHANGE_DISAPPEARING);
        } else {
            disableTransitionType(APPEARING);
            disableTransitionType(DISAPPEARING);
            disableTransitionType(CHANGE_APPEARING);
            disableTransitionType(CHANGE_DISAPPEARING);
        }
    }
}
