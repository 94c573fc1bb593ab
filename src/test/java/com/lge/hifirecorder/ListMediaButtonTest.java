/*
 * Simulates headset keys while a recording plays from the list. setUp taps the only row to start
 * playback. Each press sends a down broadcast and then an up broadcast to RemoteControlReceiver.
 * After each key, the status read from IVRPlayServiceUtils is compared with the expected code.
 * After stop, the player container must also be hidden.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the list side, the headset's button pauses, resumes and stops what the player plays. */
@RunWith(RobolectricTestRunner.class)
public class ListMediaButtonTest {

    private VRListPlayActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        String path = ListScreen.record("Lecture.m4a", 1700000000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
        // Tapping the row starts playback, so the first key acts on a track that is already
        // playing.
        ListScreen.tapRow(mActivity, path);
    }

    @Test
    public void headsetButtonPausesResumesAndStops() {
        // The three keys must move the service through three different codes in this order; each
        // check reads the status only after both the down and up events have settled.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(6, ListScreen.status());

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(4, ListScreen.status());

        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(2, ListScreen.status());
        assertFalse(ListScreen.playerShown(mActivity));
    }

    /** The system hands a headset key to the app's media-button receiver: down, then up. */
    private void press(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // The component is set explicitly, so the broadcast reaches RemoteControlReceiver
            // without any media-button routing.
            intent.setComponent(new ComponentName(ListScreen.app(), RemoteControlReceiver.class));
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            ListScreen.app().sendBroadcast(intent);
            // Settling after each action lets the receiver's work, and any service start it
            // triggers, finish before the next event is sent.
            ListScreen.settle();
        }
    }
}
