/*
 * Applies normal-mode audio settings through the transporter when the preset behaviour changes,
 * and forwards cleanup of the previous behaviour to the preset event manager.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.ui.abslayer.IPresetBehaviourChange;
import com.lge.hifirecorder.ui.abslayer.IPresetEventManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.utils.VRLog;

public class UINormalBehaviour implements IPresetBehaviourChange {
    private static final String TAG = "UINormalBehaviour";
    Activity mContext;
    IActivityTransporter mTransporter;
    public UINormalBehaviour (Activity activity, IActivityTransporter transporter) {
        mContext = activity;
        mTransporter = transporter;
    }
    @Override
    public void modeBehaviourChange(int mode) {
        VRLog.i(TAG, "UINormalBehaviour modeBehaviourChange");
        // Reverb is turned on only for preset mode 2 and off for every other preset.
        if (mTransporter.getPresetMode() == 2) {
            mTransporter.enableReverbEffect(true);
        } else {
            mTransporter.enableReverbEffect(false);
        }
        // Settings are applied in sequence: loopback 2, the last mic setup, the current preset,
        // auto gain and the current seek, followed by the release call on the record service
        // utilities.
        mTransporter.setLoopback(2);
        mTransporter.setLastMicConfiguration();
        mTransporter.setCurrentPresetmode();
        mTransporter.setAutogain();
        mTransporter.sendCurrentSeek();
        IVRRecordServiceUtils.release();
    }

    @Override
    public void clearPreviousModeParams(IPresetEventManager manager, int command) {
        VRLog.i(TAG, "UINormalBehaviour modeBehaviourChange");
        // In UIHelperManager only command 0 acts, stopping the CC inflater's VG helper and mic
        // indicator.
        manager.sendCommandToClearPreviousBehaviour(command);
    }
}
