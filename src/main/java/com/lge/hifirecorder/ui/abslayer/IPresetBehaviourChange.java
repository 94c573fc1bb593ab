/*
 * Declares how a mode clears the previous mode's parameters through an IPresetEventManager and
 * reacts when the mode changes.
 */
package com.lge.hifirecorder.ui.abslayer;

public interface IPresetBehaviourChange {

    public void clearPreviousModeParams(IPresetEventManager mPresetEventManager, int prevMode);

    public void modeBehaviourChange(int mode);

}
