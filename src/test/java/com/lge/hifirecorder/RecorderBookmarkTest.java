package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J05: the bookmark button during a recording adds a bookmark at the recording position; at save it
 * belongs to the new media row.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderBookmarkTest extends RecorderScreen {

    @Test
    public void bookmarkWhileRecordingIsKeptWithTheFile() {
        launch();
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        String path = readsDuration(3000);
        pass(1500);

        assertTrue(view(R.id.bookmarkButtonLayout).isShown());
        tap(R.id.bookmarkButtonLayout);
        long[] temp = bookmarks(-1);
        assertEquals("one bookmark of the running take", 1, temp.length);
        assertTrue("at the recording position: " + temp[0], temp[0] >= 1000 && temp[0] <= 3000);

        pass(1500);
        tap(R.id.stopButtonLayout);
        assertTrue("saved", waitUntil(() -> mediaId(path) > 0, 10000));
        assertEquals("none left unassigned", 0, bookmarks(-1).length);
        long[] saved = bookmarks(mediaId(path));
        assertEquals(1, saved.length);
        assertEquals(temp[0], saved[0]);
    }

    private long[] bookmarks(long audioId) {
        try (Cursor c = app().getContentResolver().query(CommonUtils.CONTENT_URI,
                new String[] {"position"}, "audio_id=?", new String[] {Long.toString(audioId)},
                "position ASC")) {
            long[] positions = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                positions[i] = c.getLong(0);
            }
            return positions;
        }
    }

    private long mediaId(String path) {
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[] {path}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
