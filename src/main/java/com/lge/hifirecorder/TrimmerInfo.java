/*
 * Holds process-wide mutable static transcoding settings, with defaults of 48000 Hz sampling and a
 * .flac file extension.
 */
package com.lge.hifirecorder;

public class TrimmerInfo {
    public static int sCurrTranscodingOption = 0;
    public static int sAudioEncoder = 0x62;
    public static int sAudioOutputFormat = 0x62;
    public static int sAudioSamplingRate = 48000;
    public static int sAudioChannel = 0;
    public static int sAudioBitrate = 0;
    public static String sFileExtn = ".flac";
}
