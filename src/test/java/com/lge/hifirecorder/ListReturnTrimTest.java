/*
 * Drives the trim request that another app sends to VRListPlayActivity. The request is an intent
 * with the VR_RECORD_TRIM action, the recording's content URI in EXTRA_STREAM and a fileSize
 * limit. setUp reports the trim feature on the device and stores one recording. The first test
 * waits for the trimmer fragment's waveform work and saves through the save dialogs. It expects
 * RESULT_OK with the media-store URI of the new copy. The second expects back to finish the
 * activity with RESULT_CANCELED.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A messaging app asks the list screen to trim a recording to its size limit. */
@RunWith(RobolectricTestRunner.class)
public class ListReturnTrimTest {

    private Uri mUri;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        // Reports the trim feature to the app as present through the package manager shadow.
        shadowOf(ListScreen.app().getPackageManager()).setSystemFeature("com.lge.hifirecorder.trim", true);
        mPath = ListScreen.record("Voice.m4a", 1700000000L);
        // The recording is passed as a media-store content URI built from its row id, the form a
        // sending app would use.
        mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ListScreen.audioId(mPath));
    }

    @Test
    public void opensTheTrimmerAndReturnsTheTrimmedFile() throws Exception {
        Intent intent = new Intent("com.lge.action.VR_RECORD_TRIM");
        intent.setClassName(ListScreen.app(), "com.lge.hifirecorder.VRListPlayActivity");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        // 300 * 1024 = 307200 bytes, the size limit handed to the screen with the request.
        intent.putExtra("fileSize", 300 * 1024);
        VRListPlayActivity activity = ListScreen.launch(intent).get();

        // The trim request must open the trimmer container directly, without the user picking
        // anything from the list.
        assertTrue(activity.findViewById(R.id.trim_container).getVisibility() == View.VISIBLE);
        VRTrimmerFragment trimmer = (VRTrimmerFragment) activity.getFragmentManager()
                .findFragmentById(R.id.trim_container);
        // Waits, settling the looper between polls, until the trimmer reports its waveform work
        // under way before the save is started.
        ListScreen.waitFor(() -> trimmer.mTrimWaveOnGoing);

        // Saved as a new file under the name the dialog proposes.
        String trimmed = new File(new File(mPath).getParent(), "Voice(1).m4a").getAbsolutePath();
        // The trimmed copy does not exist yet, but the media shadows must already know its path so
        // the app can read its track and duration once it is written.
        ListScreen.readableByMediaFramework(trimmed);
        activity.findViewById(R.id.trimsavelayout).performClick();
        ListScreen.settle();
        // Item 1 of the first save dialog leads to a naming dialog, whose positive button accepts
        // the proposed name Voice(1).
        shadowOf(ListScreen.dialog()).clickOnItem(1);
        ListScreen.settle();
        ListScreen.press(ListScreen.dialog(), AlertDialog.BUTTON_POSITIVE);
        // Saving completes in the background, and the activity finishes only after the result has
        // been set, so finishing marks the end.
        ListScreen.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The media-store row of the trimmed copy.
        Uri result = shadowOf(activity).getResultIntent().getData();
        assertEquals("media", result.getAuthority());
        // The returned id must equal the media row of Voice(1).m4a rather than the original's,
        // which shows that a new row was inserted.
        assertEquals(ListScreen.audioId(trimmed), ContentUris.parseId(result));
    }

    @Test
    public void backCancelsTheRequest() {
        Intent intent = new Intent("com.lge.action.VR_RECORD_TRIM");
        intent.setClassName(ListScreen.app(), "com.lge.hifirecorder.VRListPlayActivity");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        intent.putExtra("fileSize", 300 * 1024);
        VRListPlayActivity activity = ListScreen.launch(intent).get();

        // Calls onKeyUp directly with a back key-up event instead of dispatching it through the
        // window.
        activity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(
                android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
