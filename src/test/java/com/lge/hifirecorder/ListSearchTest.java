/*
 * Checks that a query typed into the list's search view narrows the rows to recordings whose
 * titles contain it. Three recordings are stored before launch. A menu item brings up the search
 * view inside the action bar's custom view. Each query is followed by settle() so the filtered
 * rows are in place before they are read.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search the recordings by title from the list's search item. */
@RunWith(RobolectricTestRunner.class)
public class ListSearchTest {

    @Before
    public void setUp() {
        ListScreen.setUpDevice();
    }

    @Test
    public void showsOnlyMatchingTitles() throws Exception {
        String lecture = ListScreen.record("Physics lecture.m4a", 1700000300L);
        ListScreen.record("Meeting.m4a", 1700000200L);
        String lecture2 = ListScreen.record("Lecture 2.m4a", 1700000100L);
        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();

        ListScreen.chooseMenu(activity, 9);
        SearchViewEx search = find(activity.getActionBar().getCustomView());
        assertNotNull(search);
        search.setQuery("lecture", false);
        ListScreen.settle();

        // Both "Physics lecture" and "Lecture 2" must match "lecture", so matching ignores case
        // and "Meeting" drops out. Rows come in order of the larger second argument to record()
        // first.
        assertArrayEquals(new String[] {lecture, lecture2}, ListScreen.rows(activity));

        search.setQuery("50%", false);
        ListScreen.settle();
        // No stored title contains "50%", so the list must come back empty.
        assertArrayEquals(new String[0], ListScreen.rows(activity));
    }

    /**
     * Searches the view tree depth-first and returns the first SearchViewEx it meets. It returns
     * null when there is none, including when the root view itself is null.
     */
    private static SearchViewEx find(View view) {
        if (view instanceof SearchViewEx) {
            return (SearchViewEx) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchViewEx found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
