/*
 * Callback given the display ID of a new launch; EffectsActivity reacts by finishing its task.
 */
package com.lge.hifirecorder;

public interface DualWindowListener {
    void onNewLaunchListener(int displayId);
}
