/*
 * Declares the calls a mode's view layer takes: inflating into an Activity, initializing and
 * refreshing views, switching helper mode, cleaning up child UI helpers, and starting or pausing
 * recording.
 */
package com.lge.hifirecorder.ui.abslayer;

import android.app.Activity;

public interface IBaseModeInflaterView {
    public void inflateView(Activity context);

    public void intilizationView();

    public void refreshView();

    public void switchHelperMode();

    public void refreshRepeatUpdateView();

    public void cleanChildUiHelper();

    public void startRecording();

    public void pauseRecording();
}
