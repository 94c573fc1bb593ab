/*
 * Holds the shared state of the preset selectors and the step that switches presets.
 * getRecordingModes fills mModeMap in a fixed insertion order, and list positions are indexes into
 * its keys; getNavigationSelection then finds the current preset's index. updatePresetSelector
 * stores the new mode on the transporter and swaps in a behaviour through the PresetEventImpl
 * given to setEventListener, which must be set before any switch.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.view.MenuItem;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.RecorderInfo;
import com.lge.hifirecorder.utils.VRConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PresetSelector {
    protected Activity mContext = null;
    protected IActivityTransporter mActivityTransporter;
    /**
     * Index of the current preset among mModeMap's keys; -1 when the preset is not in the map.
     */
    protected int mNavPosition = 0;
    /**
     * LinkedHashMap keeps insertion order, and subclasses rely on that order to turn list
     * positions into mode ids.
     */
    protected Map<Integer, String> mModeMap = new LinkedHashMap<Integer, String>();
    private PresetEventImpl mPresetEventImpl;

    /**
     * Mode 0 always inflates the UI helper; mode 2 inflates it only when eventStatus is true;
     * modes 1 and 3 inflate it when eventStatus is true or the previous recording mode was 1. Any
     * other id skips the setup and only sends the events.
     */
    public void updatePresetSelector(int newPresetMode, boolean eventStatus) {
        boolean uiStatus = eventStatus;

        switch (newPresetMode) {

        case 0:
            // Each case clears the outgoing behaviour's parameters before replacing it, so the
            // cleanup reaches the old behaviour and not the new one.
            mPresetEventImpl.clearPreviousPresetModeParams(newPresetMode);
            mActivityTransporter.setPresetModes(0);
            mActivityTransporter.setRecordingMode(0);
            mPresetEventImpl
                    .setPresetBehaviourChange(new UINormalBehaviour(mContext, mActivityTransporter));
            uiStatus = true;
            break;
        case 2:
            mPresetEventImpl.clearPreviousPresetModeParams(newPresetMode);
            mActivityTransporter.setPresetModes(2);
            mPresetEventImpl
                    .setPresetBehaviourChange(new UICCBehaviour(mContext, mActivityTransporter));
            break;
        case 1:
        case 3:
            mPresetEventImpl.clearPreviousPresetModeParams(newPresetMode);
            mActivityTransporter.setPresetModes(newPresetMode);
            // The recording mode is read before it is reset to 0, so a previous value of 1 can
            // force inflation.
            if(mActivityTransporter.getRecordingMode() == 1)
                uiStatus = true;
            mActivityTransporter.setRecordingMode(0);
            mPresetEventImpl
                    .setPresetBehaviourChange(new UICCBehaviour(mContext, mActivityTransporter));
            break;
        }
        if(uiStatus)
            mPresetEventImpl.onEventOccured();
        // Runs even when inflation was skipped, so the installed behaviour always receives the new
        // preset mode.
        mPresetEventImpl.onPresetChanged();
    }

    public void setEventListener(PresetEventImpl uiHelperEventImpl) {
        mPresetEventImpl = uiHelperEventImpl;
    }

    abstract void presetSelectorStatusChange(int status);

    public abstract boolean drawerItemSelected(MenuItem item);

    abstract void initView();

    abstract void hide();

    abstract void dismiss();

    abstract void show();

    abstract void setSelectedItem();

    public void getNavigationSelection() {
        List<Integer> modeList = new ArrayList<Integer>(mModeMap.keySet());
        // indexOf gives -1 when RecorderInfo.sPresetMode is not a key, for example mode 3 when
        // ASMR is not supported.
        mNavPosition = modeList.indexOf(RecorderInfo.sPresetMode);

    }

    public String[] getRecordingModes() {
        String normal = mContext.getResources().getString(R.string.sp_audio_effect_PrDdefault);
        String asmr = mContext.getResources().getString(R.string.sp_recording_mode_asmr);
        String concert = mContext.getResources().getString(R.string.sp_recording_mode_concert);
        String custom = mContext.getResources().getString(R.string.sp_filename_category_X07);
        // Cleared first so repeated calls rebuild the map instead of mixing old entries with new
        // ones.
        mModeMap.clear();

        // The labels are returned in this insertion order, so with ASMR the list reads 0, 3, 1, 2
        // and without it 0, 1, 2.
        if (VRConfig.isSupportASMR()) {
            mModeMap.put(0, normal);
            mModeMap.put(3, asmr);
            mModeMap.put(1, concert);
            mModeMap.put(2, custom);
        } else {
            mModeMap.put(0, normal);
            mModeMap.put(1, concert);
            mModeMap.put(2, custom);
        }

        return mModeMap.values()
                .toArray(new String[mModeMap.size()]);
    }

}
