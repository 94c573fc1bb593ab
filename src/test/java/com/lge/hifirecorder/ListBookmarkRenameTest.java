/*
 * Uses ListScreen helpers to create one recording with one bookmark at 4000 ms and to open the
 * list. The test expands the recording's group, long-presses the bookmark row, picks the first
 * context-menu entry, types a new name and confirms it, then reads the stored name back from the
 * bookmark provider by audio id.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lge.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rename a bookmark from its row's context menu (long-press a bookmark row). */
@RunWith(RobolectricTestRunner.class)
public class ListBookmarkRenameTest {

    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mPath = ListScreen.record("Lecture.m4a", 1700000000L);
        ListScreen.bookmark(mPath, "Bookmark", 4000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
    }

    @Test
    public void renamesTheBookmark() {
        ExpandableListView list = ListScreen.list(mActivity);
        list.expandGroup(0);
        ListScreen.settle();
        // The flat position counts the group row before it, so child 0 of the expanded group 0 is
        // at flat position 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        View row = ListScreen.shownRow(mActivity, flat);

        list.showContextMenuForChild(row);
        ListScreen.settle();
        AlertDialog menu = ListScreen.dialog();
        assertEquals(mActivity.getString(R.string.list_context_menu_rename),
                ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        ListScreen.settle();

        AlertDialog dialog = ListScreen.dialog();
        EditText edit = (EditText) dialog.findViewById(R.id.username_edit);
        edit.setText("Question time");
        // The positive button both stores the name and closes the dialog, as the next two checks
        // show.
        ListScreen.press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        // Selecting by audio_id is enough because this recording has only the one bookmark.
        try (Cursor c = mActivity.getContentResolver().query(CommonUtils.CONTENT_URI,
                new String[] {"name"}, "audio_id=?",
                new String[] {String.valueOf(ListScreen.audioId(mPath))}, null)) {
            c.moveToFirst();
            assertEquals("Question time", c.getString(0));
        }
    }
}
