/*
 * Splits a packed microphone level into left and right values, each capped at 127, and checks
 * whether a wired headset is connected.
 */
package com.lge.hifirecorder.utils;

import android.media.AudioSystem;

public class MicLevelUtils {
    public static int getAudioLevelLeft(int level) {
        // Bits 8 to 15 hold the left level. For example, 0x9A40 gives 0x9A, which is clamped to
        // 0x7F.
        int audioLeftLevel = (level >> 8) & 0x000000ff;
        if (audioLeftLevel > 0x7F) {
            audioLeftLevel = 0x7F;
        }
        return audioLeftLevel;
    }

    public static int getAudioLevelRight(int level) {
        int left = (level >> 8) & 0x000000ff;
        int right = level & 0x000000ff;
        if (left > 0x7F) {
            left = 0x7F;
        }
        if (right > 0x7F) {
            right = 0x7F;
        }
        // When sAudioChannelGeneral is 1, the left level is returned for the right channel too.
        return VRConfig.sAudioChannelGeneral == 1 ? left : right;
    }

    public static boolean isWiredHeadsetHasMicOn() {
        int state = AudioSystem.getDeviceConnectionState(
                AudioSystem.DEVICE_OUT_WIRED_HEADSET, "");
        return state != AudioSystem.DEVICE_STATE_UNAVAILABLE;
    }
}
