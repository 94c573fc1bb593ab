/*
 * Integer codes 0 to 5 for loopback steps: preparing and releasing the audio source, starting and
 * stopping the monitor, and reading stereo or mono amplitude.
 */
package com.lge.hifirecorder;

public class LoopBackState {
    public static final int INIT_AUDIO_SOURCE = 0;
    public static final int START_LOOPBACK_MONITOR = 1;
    public static final int STOP_LOOPBACK_MONITOR = 2;
    public static final int RELEASE_AUDIO_SOURCE = 3;
    public static final int GET_AMPLITUDE_STEREO_CHANNEL = 4;
    public static final int GET_AMPLITUDE_MONO_CHANNEL = 5;
}
