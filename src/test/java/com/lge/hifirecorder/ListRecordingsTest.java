/*
 * Checks what the list shows when it opens. Recording groups are sorted by modification time with
 * the newest on top. Bookmarks appear as child rows of their recording. Only files inside the
 * recorder's folder are listed. Recordings and bookmarks are stored through ListScreen before
 * launch, and the rows are read back through the adapter.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recordings list, opened from the recorder's menu. */
@RunWith(RobolectricTestRunner.class)
public class ListRecordingsTest {

    @Before
    public void setUp() {
        ListScreen.setUpDevice();
    }

    @Test
    public void listsRecordingsNewestFirstWithBookmarksAsChildRows() throws Exception {
        // Creation order differs from the expected order: older at 1700000000, newest at
        // 1700000300 and middle at 1700000100 seconds, so only sorting by time gives newest,
        // middle, older.
        String older = ListScreen.record("Meeting.m4a", 1700000000L);
        String newest = ListScreen.record("Lecture.m4a", 1700000300L);
        String middle = ListScreen.record("Interview.wav", 1700000100L);
        ListScreen.bookmark(older, "Intro", 1000L);
        ListScreen.bookmark(older, "Outro", 7000L);

        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        assertArrayEquals(new String[] {newest, middle, older}, ListScreen.rows(activity));

        ExpandableListView list = ListScreen.list(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // older ends up as group 2, so its two bookmarks are that group's children, while newest
        // at group 0 has none.
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals(0, adapter.getChildrenCount(0));
        // Children keep the order the bookmarks were added in, Intro at 1000 ms before Outro at
        // 7000 ms.
        assertEquals("Intro", bookmarkName(adapter, list, 2, 0));
        assertEquals("Outro", bookmarkName(adapter, list, 2, 1));
    }

    @Test
    public void listsOnlyRecordingFolders() throws Exception {
        String recording = ListScreen.record("Memo.m4a", 1700000000L);
        // This file is newer than the recording but outside AudioRecorder/my_sounds, so it must
        // not appear even though it has a media row.
        ListScreen.record(ListScreen.folder("Music"), "Song.m4a", 1700000500L);

        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        assertArrayEquals(new String[] {recording}, ListScreen.rows(activity));
    }

    /**
     * Builds the child view straight from the adapter, passing isLastChild true only for the
     * group's final child, as the list itself would.
     */
    private static String bookmarkName(ExpandableListAdapter adapter, ExpandableListView list,
            int group, int child) {
        View row = adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1,
                null, list);
        return ((TextView) row.findViewById(R.id.bookmark_name)).getText().toString();
    }
}
