/*
 * Reacts to animation callbacks tagged with a path code by driving an AnimationManager. A finished
 * bookmark animation restarts the marker animators, and a finished page-view animator is removed
 * from the manager. Other callbacks and paths do nothing, apart from a log line when the timeline
 * ends.
 */
package com.lge.hifirecorder.customview.wave.controller;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;

import com.lge.hifirecorder.customview.wave.abslayer.IAnimator;
import com.lge.utils.VRLog;

public class ViewListener implements IAnimator {
    public Context mContext;
    private AnimationManager mAnimationManager;

    public ViewListener(final Context context, AnimationManager animationManager) {
        this.mContext = context;
        this.mAnimationManager = animationManager;
    }

    @Override
    public void IAnimationStart(int path) {

    }

    @Override
    public void IAnimationEnd(int path, boolean isSeekStarted) {
        VRLog.i("VRHifi", "firsttme " + isSeekStarted + " = " + path);
        switch (path) {
            case 100:
                // page view
                break;
            case 300:
                // timeline view
                Log.i("MarkerView", "TIMELINE_VIEW end came and gng to reset marker view");
                break;

            case 200:
                // bookmark view
                if (isSeekStarted) {

                    mAnimationManager.resumeBookMarkAnimator();
                    mAnimationManager.makeMarkerAnimator(true);
                } else {

                    mAnimationManager.resumeBookMarkAnimator();
                    // Without a seek, the main animation starts only if the timeline has not
                    // already started, so it is not started twice.
                    if (!mAnimationManager.isTimeLineStarted()) {
                        VRLog.i("VRHifi", "marker started from listener");
                        mAnimationManager.startAnimation();
                    }
                    mAnimationManager.makeMarkerAnimator(false);
                }

                break;

        }
    }

    @Override
    public void IAnimationCancel(int path) {

    }

    @Override
    public void IAnimationPause(int path) {

    }

    @Override
    public void IAnimationResume(int path) {

    }

    @Override
    public void IAnimationEndAnimator(int path, Animator currentAnimator, boolean isFadeAnimator) {

        // Only page-view animators are removed here; timeline and bookmark paths do nothing.
        switch (path) {

            case 100:
                // page view
                mAnimationManager.removeAnimator(currentAnimator);
                break;
            case 300:
                break;
            case 200:
                break;
        }

    }
}
