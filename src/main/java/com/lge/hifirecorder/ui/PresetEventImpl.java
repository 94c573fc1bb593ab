/*
 * Sends preset events from the selector to the UI helper manager and to the current preset
 * behaviour. PresetSelector.updatePresetSelector calls it in order: it clears the old behaviour's
 * parameters, installs a new behaviour, can ask for UI inflation, and then reports the change.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.ui.abslayer.IPresetBehaviourChange;
import com.lge.hifirecorder.ui.abslayer.IPresetEvent;
import com.lge.hifirecorder.ui.abslayer.IPresetEventManager;

public class PresetEventImpl implements IPresetEvent {

    public Activity mContext;
    private IPresetBehaviourChange mPresetBehaviourSwitch;
    private IActivityTransporter mActivityTransporter;
    private IPresetEventManager mUiBaseHelperManager;

    public PresetEventImpl(Activity activity,
            IActivityTransporter activityTransporter,
            IPresetEventManager uiBaseHelperManager) {
        mContext = activity;
        mActivityTransporter = activityTransporter;
        mUiBaseHelperManager = uiBaseHelperManager;
    }

    @Override
    public void onEventOccured() {
        mUiBaseHelperManager.uiHelperInflate(true);
    }

    @Override
    public void onPresetChanged() {
        // The behaviour must be set through setPresetBehaviourChange first, because this call has
        // no null check.
        mPresetBehaviourSwitch.modeBehaviourChange(mActivityTransporter
                .getPresetMode());
    }

    public void setPresetBehaviourChange(
            IPresetBehaviourChange presetBehaviourChange) {
        mPresetBehaviourSwitch = presetBehaviourChange;
    }

    /**
     * Only acts on the behaviour installed now, so it must run before a new one replaces it; it is
     * skipped while no behaviour has been set.
     */
    public void clearPreviousPresetModeParams(int savePreset_mode) {
        if (mPresetBehaviourSwitch != null) {
            mPresetBehaviourSwitch.clearPreviousModeParams(mUiBaseHelperManager,
                    savePreset_mode);
        }
    }

}
