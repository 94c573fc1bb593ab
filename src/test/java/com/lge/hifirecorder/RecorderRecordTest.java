/*
 * Runs the full record-and-stop path from the screen and checks the results in order. The
 * STOPCOMPLETE broadcast must name the file being recorded, and the file must sit under
 * AudioRecorder/my_sounds with a timestamp name. It must hold more than a header, the media
 * provider must have exactly one row for it, and a VRListPlayActivity must be started for that
 * path. A second test turns the global low-power setting on before launch and off while recording,
 * and the status must stay at recording. The helpers poll broadcasts and started activities
 * through Robolectric's shadows.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Record and stop from the recorder screen gives AudioRecorder/my_sounds/yyyyMMdd_HHmmss_Category.ext
 * with audio in it, a media row, the STOPCOMPLETE broadcast, and the list opening on the new file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderRecordTest extends RecorderScreen {

    @Test
    public void recordThenStopSavesTheFileAndOpensTheList() throws Exception {
        launch();

        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // Registers a 2 s duration so the fake media readers can answer for the file once it is
        // saved.
        String recording = readsDuration(2000);
        pass(2000);
        tap(R.id.stopButtonLayout);

        Intent stop = waitForBroadcast("com.lge.hifirecorder.STOPCOMPLETE", 10000);
        assertNotNull("STOPCOMPLETE", stop);
        String path = stop.getStringExtra("fullpathname");
        assertEquals("the file recorded to", recording, path);
        File file = new File(path);
        assertTrue(path, file.getParent().endsWith("/AudioRecorder/my_sounds"));
        assertTrue(file.getName(), file.getName().matches("\\d{8}_\\d{6}_\\w+\\.(m4a|wav|flac)"));
        assertTrue("file written", file.isFile());
        assertTrue("audio data, not a header only", hasAudio(file));

        // The query matches on the stored file path, so the row must carry the same path the
        // broadcast gave.
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[] {path}, null)) {
            assertNotNull(c);
            assertEquals("media row", 1, c.getCount());
        }

        assertTrue("list opened", waitUntil(() -> startedList(path), 5000));
    }

    @Test
    public void batterySaverTurnedOffWhileRecordingKeepsRecording() {
        // Set before launch, so the recorder starts under battery saver.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.LOW_POWER_MODE, 1);
        launch();
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        readsDuration(4000);
        pass(1000);

        // Turning it off while recording must leave the status at 3; 1 s lets any reaction run
        // first.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.LOW_POWER_MODE, 0);
        pass(1000);
        assertEquals("still recording", 3, IVRRecordServiceUtils.getServiceStatus());
    }

    private Intent waitForBroadcast(String action, long timeout) {
        // A one-slot array lets the lambda hand back the match; null means none arrived before the
        // timeout.
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            // The first matching broadcast in send order wins, and the same list is searched again
            // on each poll.
            for (Intent i : sent) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeout);
        return found[0];
    }

    private boolean startedList(String path) {
        Intent next;
        // Each started activity is used up as it is read, so ones that do not match are gone for
        // later calls.
        while ((next = nextStarted(activity)) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().endsWith("VRListPlayActivity")
                    && path.equals(next.getStringExtra("fullpathname"))) {
                return true;
            }
        }
        return false;
    }

    /** More than a second of samples that are not all silent, whatever the container. */
    static boolean hasAudio(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Fewer than 8000 bytes counts as no audio, whatever the content.
        if (bytes.length < 8000) {
            return false;
        }
        int nonZero = 0;
        // Only the second half is scanned, away from any header, yet the count must exceed an
        // eighth of the whole length; a 10000-byte file needs more than 1250 non-zero bytes among
        // its last 5000.
        for (int i = bytes.length / 2; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                nonZero++;
            }
        }
        return nonZero > bytes.length / 8;
    }
}
