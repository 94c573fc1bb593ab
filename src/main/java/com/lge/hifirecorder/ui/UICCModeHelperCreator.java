/*
 * Maps presets 1, 2 and 3 to UICCModeHelper and any other preset to UIDummyModeHelper, after
 * storing all three arguments in the creator's fields.
 */
package com.lge.hifirecorder.ui;

public class UICCModeHelperCreator extends UIHelperCreator {

	@Override
	AbstractUIHelper createUiHelperInstance(int mPresetMode, int mRecordingMode, int recordingEnterMode) {
		this.mPresetMode = mPresetMode;
		this.mRecordingMode = mRecordingMode;
		this.mRecordingEnterMode = recordingEnterMode;
		switch (mPresetMode){
        	case 1:
        	case 2:
          	case 3:
        		return new UICCModeHelper();
        	default:
        		return new UIDummyModeHelper();
        }
        
	}

}
