/*
 * Declares the callbacks a CC-mode view takes for seek bar events and progress, view refresh and
 * initialization, repeat updates, and stopping its helper and mic indicators.
 */
package com.lge.hifirecorder.ui.abslayer;

public interface ICCModeInflaterView {
    public void onControlSeekBarEvent();

    public void onControlSeekBarProgress(int progress);

    public void refreshCCView();

    public void ccModeIntilizationView();

    public void refreshRepeatUpdate();

    public void stopVGUIHelper();

    public void stopMicIndicator();
}
