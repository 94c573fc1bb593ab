package com.lge.hifirecorder.customview.wave.abslayer;

/**
 * This interface declares methods used for getting the state of play/trim
 * progress.
 * 
 */
public interface ITrimPlayerProgressState {
    public void setEndPositionPercent(int endPositionPercent);

    public void setEndDurationMills(long currentPosition);

    public int getEndPositionPercent();

    public long getTrimAvailableTime();

    public void setStartDurationMills(long currentPosition);

    public int getStartPositionPercent();
}
