/*
 * Receives an array of float values to draw as a wave.
 */
package com.lge.hifirecorder.customview.wave.abslayer;

public interface IWaveDraw {
	public void drawWaveArray(float[] drawData);

}
