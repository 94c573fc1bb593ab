/*
 * Declares callbacks for an animation's start, end, cancel, pause and resume. Each callback takes
 * an int argument, and some also take a marker flag.
 */
package com.lge.hifirecorder.customview.wave.abslayer;

import android.animation.Animator;

public interface IAnimator {
	public void IAnimationStart(int showLog);

	public void IAnimationEnd(int showLog, boolean isCallByMarker);
	
	public void IAnimationEndAnimator(int showLog,Animator anim , boolean isCallByMarker);

	public void IAnimationCancel(int showLog);
	public void IAnimationPause(int showLog);
	public void IAnimationResume(int showLog);

}
