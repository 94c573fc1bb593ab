/*
 * Callback for objects that react to recorder window-state changes.
 */
package com.lge.hifirecorder.listener;

public interface SizeChangeListener {
    public void sizeChangeListener(RecorderObserverData observerData);
}
