/*
 * Drives the player screen that the recorder launches with run mode 1 and the recording's path.
 * The setUp step records one file and launches enter mode 2, which the first and last tests use.
 * The other tests build their own launches: enter mode 4 with a target folder that does not exist,
 * and the list intent with enter mode 4. The tests check the result codes 6004, 6005 and 6006, the
 * result payload, whether the activity is finishing, and the play service status.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player as the recorder's play screen in a messaging app's request (request 2, run mode 1):
 * it plays the new recording at once; send returns it (6006), back returns to recording (6004).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAttachTest {

    /**
     * Set up again before every test, so no activity state carries over between tests.
     */
    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mPath = ListScreen.record("Voice 001.m4a", 1700000000L);
        mActivity = ListScreen.launch(playRequest(2)).get();
    }

    /** The recorder's request to play its new recording at once. */
    private Intent playRequest(int enterMode) {
        // Each test calls this after setUp has set mPath, so the intent always names the recording
        // made for that test.
        Intent intent = new Intent();
        intent.setClassName(ListScreen.app(), "com.lge.hifirecorder.VRListPlayActivity");
        intent.putExtra("entermode", enterMode);
        intent.putExtra("fullpathname", mPath);
        intent.putExtra("runmode", 1);
        intent.putExtra("isRecordOrOptionMenu", true);
        return intent;
    }

    @Test
    public void playsTheRecordingAndSendsIt() {
        assertTrue(ListScreen.playerShown(mActivity));
        // The status is 4 right after launch and 2 once the player has sent or gone back, as the
        // later assertions show.
        assertEquals(4, ListScreen.status());
        View send = mActivity.findViewById(R.id.player_send_button);
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        ListScreen.settle();

        assertTrue(mActivity.isFinishing());
        assertEquals(6006, shadowOf(mActivity).getResultCode());
        // In enter mode 2 the result carries a content URI whose id is the recording's media-store
        // id.
        assertEquals(ListScreen.audioId(mPath),
                android.content.ContentUris.parseId(shadowOf(mActivity).getResultIntent().getData()));
        assertEquals(2, ListScreen.status());
    }

    @Test
    public void aCopyThatFailsKeepsTheRecording() {
        // With dirpath in a folder that does not exist, the copy to attachment.amr cannot be made,
        // yet the send must still finish the activity and leave the source file in place.
        Intent intent = playRequest(4);
        intent.putExtra("dirpath", new File(mPath).getParent() + "/no such folder");
        intent.putExtra("filename", "attachment.amr");
        VRListPlayActivity activity = ListScreen.launch(intent).get();

        activity.findViewById(R.id.player_send_button).performClick();
        ListScreen.settle();

        assertTrue(activity.isFinishing());
        assertTrue("the recording is kept", new File(mPath).exists());
    }

    @Test
    public void attachFromTheListHandsTheFileToTheRecorder() throws Exception {
        String other = ListScreen.record("Voice 002.m4a", 1700000100L);
        Intent list = ListScreen.listIntent();
        // The list launch with entermode replaced by 4 returns 6005 and the plain path extra, not
        // a URI.
        list.putExtra("entermode", 4);
        VRListPlayActivity activity = ListScreen.launch(list).get();
        ListScreen.tapRow(activity, other);

        activity.findViewById(R.id.player_send_button).performClick();
        ListScreen.settle();

        assertTrue(activity.isFinishing());
        assertEquals(6005, shadowOf(activity).getResultCode());
        assertEquals(other, shadowOf(activity).getResultIntent().getStringExtra("fullpathname"));
    }

    @Test
    public void backReturnsToRecording() {
        // Back is delivered through onKeyUp, so the test exercises the activity's key handling
        // rather than onBackPressed.
        mActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ListScreen.settle();

        assertTrue(mActivity.isFinishing());
        assertEquals(6004, shadowOf(mActivity).getResultCode());
        assertEquals(2, ListScreen.status());
    }
}
