package com.lge.hifirecorder.customview.wave.abslayer;

/**
 * This interface declares method used for getting the current preview.
 * 
 */
public interface IPlayTrimController {

    public void getBookmarkInfo();

    public IPreviewProgress getPreviewController();
}
