/*
 * Defines the MR player resource status codes as int constants in a nested interface, from ERROR
 * (1) to BATTERY_SAVER_CANCEL (9), so that implementers and callers share one numbering.
 */
package com.lge.hifirecorder.customview.wave.abslayer;

/**
 * This interface declares the status values of the MR player resource.
 * 
 */
public interface IMRPlayerResourceStatus {

    public interface MRPlayerResourceStatus {
        public static final int ERROR = 1;
        public static final int IDLE = 2;
        public static final int RECORDING = 3;
        public static final int RECORD_PAUSE = 4;
        public static final int SAVING = 5;
        public static final int PLAYING = 6;
        public static final int PLAY_PAUSE = 7;
        public static final int CANCEL = 8;
        public static final int BATTERY_SAVER_CANCEL = 9;

    }

}
