package com.lge.hifirecorder.customview.wave.abslayer;

/**
 * This interface declares methods used for updating the preview progress of the
 * selected file.
 * 
 */
public interface IMRPreviewProgress {

    public boolean isPlaying();

    public double getPositionPercent();

    public void playMRPlayer();

    public void stopMRPlayer(boolean needAnimationReset);

    public void pauseMRPlayer();

    public void seekIDRMRPlayer(long position);

}
