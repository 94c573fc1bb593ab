/*
 * Walks one recording through the player panel. A row tap starts playback, and the play button
 * then pauses and resumes it. Seeking, speed and stop are each checked against the play service's
 * path and position, the status ListScreen reports and VRGlobals' play state. ListScreen.elapse
 * advances time, so positions and labels move without real waiting.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSeekBar;

/** Play a recording from the list; pause, seek, speed and stop in the player panel. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {

    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mPath = ListScreen.record("Lecture.m4a", 1700000000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
    }

    @Test
    public void tapPlaysThenPauseSeekSpeedAndStop() {
        ListScreen.tapRow(mActivity, mPath);

        assertTrue(ListScreen.playerShown(mActivity));
        assertEquals(4, ListScreen.status());
        assertEquals(mPath, IVRPlayServiceUtils.getFullPathName());
        assertEquals(4, VRGlobals.getPlayState());
        assertEquals("Lecture", text(R.id.player_file_name));

        // After 3200 ms elapse, the position is at least 3000 and the label shows whole seconds,
        // 00:03.
        ListScreen.elapse(3200);
        assertTrue(IVRPlayServiceUtils.position() >= 3000);
        assertEquals("00:03", text(R.id.player_current_time));

        click(R.id.player_play_button);
        assertEquals(6, ListScreen.status());
        assertEquals(6, VRGlobals.getPlayState());

        SeekBar seekBar = (SeekBar) mActivity.findViewById(R.id.player_seekbar);
        // setProgress alone doesn't end a drag, so the listener's onStopTrackingTouch is called
        // here as a finished drag would call it. Progress 50 lands the position at 5000 ms.
        seekBar.setProgress(50);
        ShadowSeekBar.class.cast(org.robolectric.shadow.api.Shadow.extract(seekBar))
                .getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ListScreen.settle();
        assertEquals(5000, IVRPlayServiceUtils.position());

        click(R.id.player_play_button);
        assertEquals(4, ListScreen.status());

        Button speed = (Button) mActivity.findViewById(R.id.player_speed_button);
        // One press steps the speed from x1.0 to x1.5. The service speed becomes 1.5, while the
        // preference stores 1 rather than the speed itself.
        assertEquals("x1.0", speed.getText().toString());
        speed.performClick();
        ListScreen.settle();
        assertEquals("x1.5", speed.getText().toString());
        assertEquals(1.5f, ServiceInfo.sPlayerSpeed, 0.001f);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getInt("speed_preference", -1));

        // Stop hides the panel, unlike playing to the end in playsToTheEnd.
        click(R.id.player_stop_button);
        assertEquals(2, ListScreen.status());
        assertFalse(ListScreen.playerShown(mActivity));
        assertEquals(2, VRGlobals.getPlayState());
    }

    @Test
    public void playsToTheEnd() {
        ListScreen.tapRow(mActivity, mPath);

        // Elapsing 1000 ms past the duration makes sure playback has reached the end. The panel
        // stays open, with the seek bar reset to 0.
        ListScreen.elapse(ListScreen.DURATION_MS + 1000);

        assertEquals(2, ListScreen.status());
        assertTrue(ListScreen.playerShown(mActivity));
        assertEquals(0, ((SeekBar) mActivity.findViewById(R.id.player_seekbar)).getProgress());
    }

    @Test
    public void backClosesThePlayer() {
        ListScreen.tapRow(mActivity, mPath);

        // Back while the panel is open closes only the panel; the activity keeps running.
        mActivity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ListScreen.settle();

        assertFalse(ListScreen.playerShown(mActivity));
        assertEquals(2, ListScreen.status());
        assertFalse(mActivity.isFinishing());
    }

    /**
     * Each click is followed by settle(), so the status and views are read only after the click's
     * work has run.
     */
    private void click(int id) {
        mActivity.findViewById(id).performClick();
        ListScreen.settle();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
