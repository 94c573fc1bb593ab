/*
 * Tests the recordings list that the recorder's menu opens. Each test starts from ListScreen's
 * device state and builds its own files and media-store rows. The tests cover the sort order and
 * the bookmark child rows, and bookmark syncing after the file's modification time changes. They
 * also cover the end of service-start retries once the activity is destroyed, and leaving out
 * files outside the recording folder. The sync test holds AsyncTask work on a paused executor, so
 * it controls when that work runs relative to the row being shown.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The recordings list, opened from the recorder's menu. */
@RunWith(RobolectricTestRunner.class)
public class ListRecordingsTest {

    @Before
    public void setUp() {
        ListScreen.setUpDevice();
    }

    @Test
    public void listsRecordingsNewestFirstWithBookmarksAsChildRows() throws Exception {
        // The files are inserted out of time order (…000, …300, …100), so the expected order
        // newest, middle, older shows sorting by modification time rather than by insertion.
        String older = ListScreen.record("Meeting.m4a", 1700000000L);
        String newest = ListScreen.record("Lecture.m4a", 1700000300L);
        String middle = ListScreen.record("Interview.wav", 1700000100L);
        ListScreen.bookmark(older, "Intro", 1000L);
        ListScreen.bookmark(older, "Outro", 7000L);

        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        assertArrayEquals(new String[] {newest, middle, older}, ListScreen.rows(activity));

        ExpandableListView list = ListScreen.list(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // After sorting, the older recording is group 2, so both of its bookmarks appear as its
        // children, and the newest recording (group 0) has none.
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals("Intro", bookmarkName(adapter, list, 2, 0));
        assertEquals("Outro", bookmarkName(adapter, list, 2, 1));
    }

    @Test
    public void bookmarksStayListedOnceTheListHasWrittenThemIntoTheFile() throws Exception {
        String recording = ListScreen.record("Meeting.m4a", 1700000000L);
        ListScreen.bookmark(recording, "Intro", 1000L);
        ListScreen.bookmark(recording, "Outro", 7000L);
        // The file changed since (copied back from a computer): the list syncs its bookmarks.
        ContentValues changed = new ContentValues();
        // DATE_MODIFIED moves from 1700000000, the value record() stored, to 1700000100, so the
        // media store disagrees with what the bookmarks were made against.
        changed.put(MediaStore.Audio.Media.DATE_MODIFIED, 1700000100L);
        ListScreen.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                changed, MediaStore.Audio.Media.DATA + "=?", new String[] {recording});
        // The list's background work runs when the test lets it, once the row is shown.
        PausedExecutorService background = new PausedExecutorService();
        // Until runAll is called, AsyncTask work queues on this executor instead of running at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(background);

        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();
        // Laying out the list creates row 0's view before the queued background work is released.
        ListScreen.shownRow(activity, 0);
        background.runAll();
        ListScreen.settle();

        // The whole file is read as text, and the assertion only needs the bookmark name to appear
        // somewhere in its bytes.
        String file = new String(Files.readAllBytes(Paths.get(recording)));
        assertTrue("bookmarks written into the file", file.contains("Outro"));
        // Writing the bookmarks into the file must not drop them from the list: the only group
        // still has both children.
        assertEquals(2, ListScreen.list(activity).getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void leavingTheListEndsTheRetriesOfAServiceThatRefusesToBind() {
        // The phone refuses the binding: the list retries its service start while it is open.
        shadowOf(ListScreen.app()).setThrowInBindService(new SecurityException("refused"));
        ActivityController<VRListPlayActivity> list = ListScreen.launch(ListScreen.listIntent());

        // The activity is torn down while its bind keeps failing, and then 300 ms of main-looper
        // time pass, so delayed retries would have had their turn.
        list.pause().stop().destroy();
        ListScreen.settle();
        ListScreen.elapse(300);

        assertNull("no start once the list is gone", shadowOf(ListScreen.app()).getNextStartedService());
    }

    @Test
    public void listsOnlyRecordingFolders() throws Exception {
        String recording = ListScreen.record("Memo.m4a", 1700000000L);
        // This file in Music is newer (1700000500) than the memo, so its absence shows a folder
        // filter, not an ordering effect.
        ListScreen.record(ListScreen.folder("Music"), "Song.m4a", 1700000500L);

        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        assertArrayEquals(new String[] {recording}, ListScreen.rows(activity));
    }

    /**
     * Builds a bookmark child view straight from the adapter, passing isLastChild as true only for
     * the group's last child, and reads its bookmark_name text.
     */
    private static String bookmarkName(ExpandableListAdapter adapter, ExpandableListView list,
            int group, int child) {
        View row = adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1,
                null, list);
        return ((TextView) row.findViewById(R.id.bookmark_name)).getText().toString();
    }
}
