/*
 * Launches the recorder from a shortcut, flagging the shortcut notification before the base
 * onResume runs.
 */
package com.lge.hifirecorder;

import android.os.Bundle;

public class ShortcutActivity extends HifiRecorder {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the base recorder sees the shortcut flag during its resume.
        mShortcutNotification = true;
        super.onResume();
    }
}
