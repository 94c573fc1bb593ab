/*
 * Checks bookmarks taken while recording. While the take runs, the bookmark is kept in the
 * bookmark provider under audio_id -1, and at save it moves to the new media row. In a FLAC take,
 * the bookmark also adds an application metadata block to the file's header chain, after
 * STREAMINFO. Both tests drive the recorder through RecorderScreen and poll the provider and
 * MediaStore until the save lands.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The bookmark button during a recording adds a bookmark at the recording position; at save it
 * belongs to the new media row.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderBookmarkTest extends RecorderScreen {

    @After
    public void newProcess() {
        // RecorderInfo.sPresetMode is static and outlives the test. It is set back to 0 so the
        // next test starts as a fresh process would.
        RecorderInfo.sPresetMode = 0;
    }

    @Test
    public void bookmarkWhileRecordingIsKeptWithTheFile() {
        launch();
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        String path = readsDuration(3000);
        pass(1500);

        assertTrue(view(R.id.bookmarkButtonLayout).isShown());
        tap(R.id.bookmarkButtonLayout);
        // Before save, the bookmark sits under audio_id -1. After 1500 ms of recording, its
        // position must fall between 1000 and 3000 ms.
        long[] temp = bookmarks(-1);
        assertEquals("one bookmark of the running take", 1, temp.length);
        assertTrue("at the recording position: " + temp[0], temp[0] >= 1000 && temp[0] <= 3000);

        pass(1500);
        tap(R.id.stopButtonLayout);
        assertTrue("saved", waitUntil(() -> mediaId(path) > 0, 10000));
        assertEquals("none left unassigned", 0, bookmarks(-1).length);
        long[] saved = bookmarks(mediaId(path));
        assertEquals(1, saved.length);
        // The position moves to the media row unchanged.
        assertEquals(temp[0], saved[0]);
    }

    @Test
    public void bookmarkInAFlacTakeLeavesStreamInfoTheFirstBlock() throws Exception {
        launch(HifiRecorder.class, launcherIntent().putExtra("fromShortcut", true).putExtra("shortcutCode", 2));
        // Settings is opened for request 3006 and FLAC is chosen there. returnFrom then delivers
        // the result, so the recorder uses the new format.
        ActivityController<SettingsActivity> settings = open(3006, SettingsActivity.class);
        SettingsQualityTest.choose(SettingsQualityTest.fragment(settings.get()), "fileformat_preference", "FLAC");
        returnFrom(settings);
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        String path = readsDuration(3000);
        pass(1500);
        tap(R.id.bookmarkButtonLayout);
        pass(1500);
        tap(R.id.stopButtonLayout);
        assertTrue("saved", waitUntil(() -> mediaId(path) > 0, 10000));

        // the metadata blocks: a 4-byte header each (last-block flag, type, 24-bit length)
        byte[] flac = Files.readAllBytes(new File(path).toPath());
        assertEquals("fLaC", new String(flac, 0, 4));
        // The low 7 bits of the first header byte give the block type, and STREAMINFO is type 0.
        assertEquals("STREAMINFO first", 0, flac[4] & 0x7F);
        List<String> blocks = new ArrayList<>();
        int at = 4;
        boolean last = false;
        while (!last) {
            // The loop stops after the block whose header has bit 7 set.
            last = (flac[at] & 0x80) != 0;
            int type = flac[at] & 0x7F;
            // APPLICATION blocks (type 2) are listed by their 4-byte id; all other blocks are
            // listed by type number.
            blocks.add(type == 2 ? new String(flac, at + 4, 4) : Integer.toString(type));
            // The next header is at 4 header bytes plus the 24-bit big-endian length. For example,
            // a STREAMINFO header of 00 00 00 22 means 34 bytes, so the next header sits at 4 + 4
            // + 34 = 42.
            at += 4 + (((flac[at + 1] & 0xFF) << 16) | ((flac[at + 2] & 0xFF) << 8) | (flac[at + 3] & 0xFF));
        }
        assertTrue("bookmark block in the chain: " + blocks, blocks.contains("LGBM"));
    }

    private long[] bookmarks(long audioId) {
        try (Cursor c = app().getContentResolver().query(CommonUtils.CONTENT_URI,
                new String[] {"position"}, "audio_id=?", new String[] {Long.toString(audioId)},
                "position ASC")) {
            // Positions come back in ascending order. An audio id with no bookmarks gives an empty
            // array.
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
