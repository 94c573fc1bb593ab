/*
 * Starts view animations, either loaded from an animation resource or built on each call as a 300
 * ms alpha fade.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

public class VRAnimationUtils {

    /**
     * Loads the resource and starts it at once; view must be non-null here.
     */
    public static void setAnimation(Context context, View view, int id) {
        Animation animation = AnimationUtils.loadAnimation(context, id);
        view.startAnimation(animation);
    }

    public static void setFadeAnimation(boolean visible, View target) {
        AlphaAnimation anim;
        if (visible) {
            anim = new AlphaAnimation(0.0f, 1.0f);
        } else {
            anim = new AlphaAnimation(1.0f, 0.0f);
        }
        // No fillAfter is set, so after a fade-out the view draws fully opaque again unless the
        // caller also changes its visibility.
        anim.setDuration(300);

        // The set shares its interpolator with its only child, the alpha animation; visible=true
        // fades 0 to 1, false fades 1 to 0.
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(anim);

        if (target != null) {
            target.setAnimation(mAnimationSet);
            target.startAnimation(mAnimationSet);
        }
    }
}
