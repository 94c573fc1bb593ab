/*
 * Chooses the helper for normal mode after storing the three arguments in inherited fields. Preset
 * 0 combined with an attach-style enter mode yields UINormalAttachModeHelper; every other
 * combination yields UINormalModeHelper.
 */
package com.lge.hifirecorder.ui;

import com.lge.hifirecorder.utils.VRCheckUtils;

public class UINormalModeHelperCreator extends UIHelperCreator {

    @Override
    AbstractUIHelper createUiHelperInstance(int presetMode, int recordingMode, int recordingEnterMode) {

        mPresetMode = presetMode;
        mRecordingMode = recordingMode;
        mRecordingEnterMode = recordingEnterMode;
        // recordingMode is stored but does not affect the choice; only the preset and the enter
        // mode do.
        switch (mPresetMode) {

            case 0:
                if (VRCheckUtils.isAttachMode(mRecordingEnterMode)) {
                    return new UINormalAttachModeHelper();
                } else {
                    return new UINormalModeHelper();
                }

            default:
                return new UINormalModeHelper();
        }

    }
}
