/*
 * Declares the commands a preset manager sends out: a preset index to the player and to the
 * selector, UI helper inflation and mode switching, and clearing a previous mode's behaviour.
 */
package com.lge.hifirecorder.ui.abslayer;

public interface IPresetEventManager {

    public void sendCommandToStudioModePlayer(int presetIndex);

    public void sendCommandToPresetSelector(int presetIndex);

    public void uiHelperInflate(boolean isShareModeActivated);

    public void sendCommandToClearPreviousBehaviour(int prevMode);

    public void uiHelperSwitchMode();
}
