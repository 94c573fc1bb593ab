/*
 * Stand-in for the vendor's LGContext, the entry to its own system services ("volumevibrator",
 * "emotionled"). Stock Android runs none of them, so every lookup answers null, and the callers
 * (VRServiceAudioManager, VRServiceUtils) then skip vibration muting and the front LED.
 */
package com.lge.systemservice.core;

import android.content.Context;

public class LGContext {

    public LGContext(Context context) {
    }

    public Object getLGSystemService(String name) {
        return null;
    }
}
