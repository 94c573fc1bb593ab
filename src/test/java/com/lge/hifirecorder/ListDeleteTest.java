/*
 * Covers deleting the only recording through the list's options menu. setUp writes one recording,
 * reads its media-store id, attaches a bookmark to it and opens the list. Confirming must remove
 * the file, its media row and its bookmark rows, and show the deleted toast. Cancelling must leave
 * both the file and its row. The package-level count helper is shared with the test that deletes
 * several recordings.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.utils.CommonUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Delete the one recording of the list (delete menu), with its media row and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ListDeleteTest {

    private VRListPlayActivity mActivity;
    private String mPath;
    private long mAudioId;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mPath = ListScreen.record("Memo.m4a", 1700000000L);
        // The id is read before anything is deleted, because afterwards no media row is left to
        // find it from, and the bookmark check below needs it.
        mAudioId = ListScreen.audioId(mPath);
        ListScreen.bookmark(mPath, "Start", 1000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
    }

    @Test
    public void deletesFileRowAndBookmarksAfterConfirmation() {
        // With a single recording, item 5 brings up the confirmation for that file directly,
        // without a row having to be checked first, as the message check shows.
        ListScreen.chooseMenu(mActivity, 5);
        AlertDialog dialog = ListScreen.dialog();
        assertEquals(mActivity.getString(R.string.sp_delete_this_file_NORMAL),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());

        ListScreen.press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertFalse(new File(mPath).exists());
        assertEquals(0, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", mPath));
        // Bookmarks point at their recording through audio_id, so a zero count means the delete
        // also cleared the app's bookmark rows.
        assertEquals(0, count(CommonUtils.CONTENT_URI, "audio_id=?", String.valueOf(mAudioId)));
        assertEquals(mActivity.getString(R.string.sp_file_deleted_NORMAL), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[0], ListScreen.rows(mActivity));
    }

    @Test
    public void cancelKeepsTheRecording() {
        ListScreen.chooseMenu(mActivity, 5);
        ListScreen.press(ListScreen.dialog(), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(new File(mPath).exists());
        assertArrayEquals(new String[] {mPath}, ListScreen.rows(mActivity));
    }

    /**
     * Counts the rows matching a one-argument selection; a null cursor counts as zero, and
     * try-with-resources closes the cursor on every path.
     */
    static int count(android.net.Uri uri, String selection, String arg) {
        try (Cursor c = ListScreen.app().getContentResolver().query(uri, null, selection,
                new String[] {arg}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
