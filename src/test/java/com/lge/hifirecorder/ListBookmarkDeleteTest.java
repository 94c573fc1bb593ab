/*
 * Runs a bookmark deletion from the recordings list while another recording is playing. It records
 * two files, bookmarks the older one and opens the list. It then taps the newer row, expands the
 * older row and clicks the delete button on that row's only bookmark. Finally it checks that the
 * bookmark provider keeps no row for that recording's audio id.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ExpandableListView;

import com.lge.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete a bookmark with its row's delete button, in the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class ListBookmarkDeleteTest {

    @Test
    public void deletesABookmarkOfAnotherRecordingThanTheOnePlaying() throws Exception {
        ListScreen.setUpDevice();
        String playing = ListScreen.record("Lecture.m4a", 1700000100L);
        String other = ListScreen.record("Meeting.m4a", 1700000000L);
        ListScreen.bookmark(other, "Intro", 1000L);
        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        ListScreen.tapRow(activity, playing);
        ExpandableListView list = ListScreen.list(activity);
        // Rows are sorted newest first, so group 0 is Lecture (1700000100) and group 1 is Meeting,
        // the bookmarked recording.
        list.expandGroup(1);
        ListScreen.settle();
        // shownRow indexes the laid-out children by flat position, so the packed (group 1, child
        // 0) position is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        ListScreen.shownRow(activity, flat).findViewById(R.id.delete_button).performClick();
        ListScreen.settle();

        try (Cursor c = activity.getContentResolver().query(CommonUtils.CONTENT_URI, null,
                "audio_id=?", new String[] {String.valueOf(ListScreen.audioId(other))}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
