/*
 * Abstract factory for UI helpers; subclasses store the last preset, recording and entry modes in
 * these fields.
 */
package com.lge.hifirecorder.ui;

public abstract class UIHelperCreator {

	protected int mRecordingEnterMode;
	protected int mPresetMode;
	protected int mRecordingMode;
	
	abstract AbstractUIHelper createUiHelperInstance(int presetMode, int recordingMode, int recordingEnterMode);
}
