/*
 * Declares two callbacks: one for when an event occurs and one for when the preset changes.
 */
package com.lge.hifirecorder.ui.abslayer;

public interface IPresetEvent {

    public void onEventOccured();

    public void onPresetChanged();
}
