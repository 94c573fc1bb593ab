/*
 * Checks options item 7 while a recording plays: it must stop playback, hide the player, ask to
 * start ShortcutActivity with runmode 0 and both the single-top and clear-top flags, and finish
 * the list activity.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list's "new recording" item stops the player and opens the recorder. */
@RunWith(RobolectricTestRunner.class)
public class ListNewRecordingTest {

    @Before
    public void setUp() {
        ListScreen.setUpDevice();
    }

    @Test
    public void stopsPlaybackAndOpensTheRecorder() throws Exception {
        String path = ListScreen.record("Memo.m4a", 1700000000L);
        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();
        ListScreen.tapRow(activity, path);
        // The tap must leave the service at status 4 before the menu item is used, so the later 2
        // shows a real change.
        assertEquals(4, ListScreen.status());

        ListScreen.chooseMenu(activity, 7);

        assertEquals(2, ListScreen.status());
        assertFalse(ListScreen.playerShown(activity));
        // Robolectric records the started intent without launching it, so only its component,
        // extras and flags can be checked.
        Intent recorder = shadowOf(activity).getNextStartedActivity();
        // Opened on its own, the list has no recorder screen bound in the process: the recorder
        // comes up through the shortcut entry (ShortcutActivity, a HifiRecorder).
        assertEquals("com.lge.hifirecorder.ShortcutActivity", recorder.getComponent().getClassName());
        assertEquals(0, recorder.getIntExtra("runmode", -1));
        // Masks out any other flags, so the check only requires both of these to be set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                recorder.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(activity.isFinishing());
    }
}
