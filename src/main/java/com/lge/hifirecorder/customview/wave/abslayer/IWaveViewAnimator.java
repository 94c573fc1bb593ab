/*
 * Lets AnimationManager ask a view-side mediator to build marker and bookmark animators and to
 * hand back those animators and the bookmark and timeline lists. It can also read or reset the
 * marker's x position and push battery-saver state to the timeline, marker and wave layout.
 */
package com.lge.hifirecorder.customview.wave.abslayer;

import android.animation.ObjectAnimator;

import java.util.ArrayList;

public interface IWaveViewAnimator {
	public void createViewMarkerAnimator(boolean isMarker);	
	public void createBookMarkAnimator(long duration);
	public ObjectAnimator getMarkerAnimator();
	public ObjectAnimator getBookMarkAnimator();
	public ArrayList<ObjectAnimator> getBookMarkAnimatorList();	
	public ArrayList<ObjectAnimator> getTimeLineAnimatorList();	
	public float getMarkerViewXPos();
	public void makeMarkerWaveEnd(boolean isAnimatorAvailable);
	public boolean isMarkerViewValid();
	public void resetMarkerView();	
	public void updateBatterySaverTimeLineUi(long recordingTime, boolean powerSave);
	public void updateBatterySaverMarkerViewUi(boolean powerSave);
	public void updateBatterySaverWaveLayoutUi(boolean isPowerMode);
}
