/*
 * Launches the recorder screen with the FolderMFTS and MicMode extras and expects the service to
 * reach status 3 with no button pressed. It also checks the enter mode and that the take's path
 * lies in the app's Temp folder. After a stop tap and a wait for status 2, it looks for the
 * fixed-name file beside that path and confirms the media store has no row for the path. The
 * finally block removes the file even when an assertion fails.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The factory test tool starts the recorder with FolderMFTS=true: it records at once in test mode
 * into the app's Temp folder; the stopped take stays there (test mode keeps the recording file as
 * written, VRServiceRecordHandler.stopEnd) and gets no media row.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTestModeTest extends RecorderScreen {

    @Test
    public void factoryTestRecordsAShortTakeAtOnce() {
        // The explicit class name aims the intent at HifiRecorder inside the app's own package, as
        // an outside tool's intent would.
        Intent test = new Intent().setClassName(app(), HifiRecorder.class.getName())
                .putExtra("FolderMFTS", true).putExtra("MicMode", true);
        launch(HifiRecorder.class, test);

        // Status 3 is the value this message calls recording; it must appear within 3 s without
        // any tap.
        assertTrue("recording at once", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        assertEquals("test mode", 3, IVRRecordServiceUtils.getEnterMode());
        String path = readsDuration(2000);
        assertTrue(path, path.startsWith("/data/data/com.lge.hifirecorder/Temp/"));

        pass(1500);
        tap(R.id.stopButtonLayout);
        assertTrue("stopped", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 2, 8000));
        pass(1000);
        // The kept file is looked up by its fixed name in the take's directory, not at the path
        // the service reported.
        File file = new File(new File(path).getParent(), ".TemporaryRecordingFile");
        try {
            // More than 1000 bytes rules out an empty or header-only file.
            assertTrue("kept in Temp", file.isFile() && file.length() > 1000);
            try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                    new String[] {path}, null)) {
                // The query matches the exact path string, so zero rows means nothing was inserted
                // for this take.
                assertEquals("no media row", 0, c.getCount());
            }
        } finally {
            // the app's fixed Temp path is outside the test's sandbox
            file.delete();
        }
    }
}
