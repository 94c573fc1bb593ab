/*
 * Checks that tapping a bookmark child under a recording's group starts playback at that
 * bookmark's position. It also checks that tapping another bookmark of the file that is already
 * playing seeks there. Two bookmarks, at 1000 and 6000 ms, are stored before launch.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tap a bookmark row of a recording to play from the bookmark. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBookmarkTest {

    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mPath = ListScreen.record("Lecture.m4a", 1700000000L);
        ListScreen.bookmark(mPath, "Intro", 1000L);
        ListScreen.bookmark(mPath, "Question", 6000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
    }

    @Test
    public void playsFromTheTappedBookmark() {
        tapBookmark(1);

        assertTrue(ListScreen.playerShown(mActivity));
        assertEquals(4, ListScreen.status());
        assertEquals(mPath, IVRPlayServiceUtils.getFullPathName());
        assertPlaysFrom(6000L);
        assertEquals(6000L, ListScreen.player(mActivity).getCurrentBookmarkPosition());

        // Another bookmark of the file that plays: playback jumps there.
        ListScreen.elapse(1000);
        // After the elapse, the position is near 7000 ms. Landing in 1000 to 1499 can then only
        // come from the seek.
        tapBookmark(0);
        assertEquals(4, ListScreen.status());
        assertPlaysFrom(1000L);
    }

    /** The position, give or take the moments the screen took to settle. */
    private static void assertPlaysFrom(long bookmark) {
        long position = IVRPlayServiceUtils.position();
        // The accepted window is [bookmark, bookmark + 500): for a bookmark at 6000, any position
        // from 6000 to 6499 passes.
        assertTrue("position " + position, position >= bookmark && position < bookmark + 500);
    }

    private void tapBookmark(int child) {
        ExpandableListView list = ListScreen.list(mActivity);
        list.expandGroup(0);
        ListScreen.settle();
        // The adapter builds the child view directly. Child 1 is passed as the last child because
        // the group holds two bookmarks.
        View row = list.getExpandableListAdapter().getChildView(0, child, child == 1, null, list);
        // performItemClick takes the flat index of the expanded list, so the packed (group 0,
        // child) position is converted first. expandGroup has to run before this, or the child has
        // no flat index.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        ListScreen.settle();
    }
}
