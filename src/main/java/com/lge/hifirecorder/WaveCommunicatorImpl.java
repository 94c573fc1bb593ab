/*
 * Supplies the wave view layer with the enter mode stored in a VRecorderPreferences instance;
 * setRecorderPreferences must run before getEnterMode, which dereferences that field.
 */
package com.lge.hifirecorder;

import com.lge.hifirecorder.customview.wave.abslayer.IWaveCommunicator;

public class WaveCommunicatorImpl implements IWaveCommunicator {

  private VRecorderPreferences mRecorderPreference;

  @Override
  public int getEnterMode() {
    int enterMode = mRecorderPreference.getEnterMode();
    return enterMode;
  }

  public void setRecorderPreferences(VRecorderPreferences recorderPreference) {
    this.mRecorderPreference = recorderPreference;
  }


}
