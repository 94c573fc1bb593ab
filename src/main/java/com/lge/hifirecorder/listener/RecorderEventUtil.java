/*
 * Integer codes for recorder window events: switching, free-form, resize and a default.
 */
package com.lge.hifirecorder.listener;

public class RecorderEventUtil {
    public static final int TRIGGER_SWITCHING_EVENT = 100;
    public static final int TRIGGER_FREEFORM_EVENT = 200;
    public static final int TRIGGER_RESIZE_EVENT = 300;
    public static final int TRIGGER_DEFAULT_EVENT = 1000;
}
