/*
 * Exposes the current enter mode as an int to wave components.
 */
package com.lge.hifirecorder.customview.wave.abslayer;

public interface IWaveCommunicator {
	public int getEnterMode();
}
