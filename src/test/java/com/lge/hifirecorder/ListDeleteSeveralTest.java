/*
 * Drives the list's delete of several recordings end to end: recordings are written with staggered
 * modification times, the list is launched, options item 5 starts the delete, and the positive
 * button of the confirmation dialog carries it out. The first test checks two of four rows and
 * expects only those files to go, with the rest keeping their newest-first order. The second
 * selects all twelve, so the delete runs as a background task. It then polls that task and the
 * folder before checking the files and the media rows.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete several checked recordings, or all of them (more than 10 go to MultiDeleteTask). */
@RunWith(RobolectricTestRunner.class)
public class ListDeleteSeveralTest {

    @Before
    public void setUp() {
        // Resets the app's statics and registers the providers before any recording is written,
        // because the list reads them when it opens.
        ListScreen.setUpDevice();
    }

    @Test
    public void deletesTheCheckedRecordings() throws Exception {
        // Times fall from A to D, so the list shows A, B, C, D from the top; once A and C are
        // gone, the expected rows are B then D.
        String a = ListScreen.record("A.m4a", 1700000400L);
        String b = ListScreen.record("B.m4a", 1700000300L);
        String c = ListScreen.record("C.m4a", 1700000200L);
        String d = ListScreen.record("D.m4a", 1700000100L);
        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        ListScreen.chooseMenu(activity, 5);
        ListScreen.tapRow(activity, a);
        ListScreen.tapRow(activity, c);
        activity.findViewById(R.id.listDeleteButton).performClick();
        // The confirmation comes up asynchronously, so the test waits until the latest dialog
        // exists and is showing before pressing it.
        ListScreen.waitFor(() -> ListScreen.dialog() != null && ListScreen.dialog().isShowing());
        ListScreen.press(ListScreen.dialog(), AlertDialog.BUTTON_POSITIVE);

        assertFalse(new File(a).exists());
        assertFalse(new File(c).exists());
        assertTrue(new File(b).exists());
        assertArrayEquals(new String[] {b, d}, ListScreen.rows(activity));
    }

    @Test
    public void deletesAllOfMoreThanTenInTheBackground() throws Exception {
        File[] files = new File[12];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(ListScreen.record("Rec" + i + ".m4a", 1700000000L + i));
        }
        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        ListScreen.chooseMenu(activity, 5);
        // Select-all lives in the action bar's custom view rather than the activity layout, so it
        // is looked up there; the checked count must then be all 12.
        activity.getActionBar().getCustomView().findViewById(R.id.SelectAllLayout).performClick();
        ListScreen.settle();
        assertEquals(12, ListScreen.list(activity).getCheckedItemCount());
        activity.findViewById(R.id.listDeleteButton).performClick();
        ListScreen.waitFor(() -> ListScreen.dialog() != null && ListScreen.dialog().isShowing());
        // The task deletes on its own thread; the screen catches up once it is done (this host's
        // SQLite does not let the list re-read the table while another thread deletes from it).
        ListScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Main-looper tasks run one at a time only until sDeleteTask is set, instead of idling the
        // whole queue, so the list is not reloaded while the delete may still be running.
        while (VRListFragment.sDeleteTask == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Polls at most 500 × 20 ms, about 10 s, and stops once the task no longer reports that it
        // is executing or the recordings folder is empty; nothing is settled here, so the list
        // stays untouched meanwhile.
        for (int i = 0; i < 500 && (VRListFragment.sDeleteTask.getExecuteStatus()
                && new File(files[0].getParent()).list().length > 0); i++) {
            Thread.sleep(20);
        }
        // Only now does the main looper run again, which lets the list reload down to zero rows.
        ListScreen.waitFor(() -> ListScreen.rows(activity).length == 0);

        for (File file : files) {
            assertFalse(file.getName(), file.exists());
        }
        // Every recording here was written as audio/mp4, so a zero count for that MIME type means
        // all twelve media rows were removed as well.
        assertEquals(0, ListDeleteTest.count(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "mime_type=?", "audio/mp4"));
    }
}
