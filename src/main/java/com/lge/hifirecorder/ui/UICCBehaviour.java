/*
 * Applies a preset mode change through the activity transporter. It sets the reverb effect from
 * the transporter's current preset, then sends the preset, mic path, auto gain and seek settings
 * in that order. When clearing, it hands the previous preset to the event manager.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.ui.abslayer.IPresetBehaviourChange;
import com.lge.hifirecorder.ui.abslayer.IPresetEventManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class UICCBehaviour implements IPresetBehaviourChange {

    IActivityTransporter mTransporter;
    Activity mContext;
    private static final String TAG = UICCBehaviour.class.getSimpleName();


    public UICCBehaviour (Activity activity, IActivityTransporter transport) {
        mContext = activity;
        mTransporter = transport;
    }
    /**
     * The presetMode argument is not read; the reverb choice uses mTransporter.getPresetMode() and
     * enables reverb only for preset 2. The service is marked ready only when the mic setting
     * index is 0.
     */
    @Override
    public void modeBehaviourChange(int presetMode) {
        VRLog.i(TAG, "UICCBehaviour modeBehaviourChange");
        /*
         * Depends on Preset Mode we should have to enable
         * Effects.
         */
        if (mTransporter.getPresetMode() == 2) {
            mTransporter.enableReverbEffect(true);
        } else {
            mTransporter.enableReverbEffect(false);
        }

        /*
         * Init Audio Effects and Command Sending.
         */
        mTransporter.setCurrentPresetmode();
        mTransporter.initMicpathSetting();
        mTransporter.setDefaultAutogain();
        mTransporter.sendCurrentSeek();

        if (VRUtils.getMicSettingIndex(mContext, "micvalue_preference") == 0){
            IVRRecordServiceUtils.ready();
        }
    }
    @Override
    public void clearPreviousModeParams(IPresetEventManager eventManager, int prevPresetMode) {
        /*
         * Send the command to clear the previous mode's behaviour.
         */
        eventManager.sendCommandToClearPreviousBehaviour(prevPresetMode);
    }

}
