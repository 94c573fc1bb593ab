/*
 * Stand-in for the vendor's vibrator service client. LGContext never hands one out on stock
 * Android, so this is only the type the caller casts to.
 */
package com.lge.systemservice.core;

public class VolumeVibratorManager {

    public void setVibrateMute(boolean mute) {
    }
}
