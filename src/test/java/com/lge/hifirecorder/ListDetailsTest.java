/*
 * Opens the details of one recording: a long press puts the list into selection mode with that row
 * checked, the details button opens the dialog, and each field is checked by its suffix because a
 * label comes before the value.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The details of a recording, from the list's selection mode. */
@RunWith(RobolectricTestRunner.class)
public class ListDetailsTest {

    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mPath = ListScreen.record("Interview.m4a", 1700000000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
    }

    @Test
    public void showsNamePathTypeAndDuration() {
        ListScreen.longPressRow(mActivity, mPath);
        mActivity.findViewById(R.id.listDetailButton).performClick();
        ListScreen.settle();

        AlertDialog dialog = ListScreen.dialog();
        assertTrue(dialog.isShowing());
        // The name is shown without its extension, so "Interview.m4a" must appear as "Interview".
        assertTrue(text(dialog, R.id.click_file_name).endsWith("Interview"));
        assertTrue(text(dialog, R.id.click_file_storage).endsWith(": " + mPath));
        assertTrue(text(dialog, R.id.click_file_type).endsWith("audio/mp4"));
        // Every recording reports ListScreen.DURATION_MS, 10000 ms, which the dialog shows as
        // 00:10.
        assertTrue(text(dialog, R.id.click_file_duration).endsWith(": 00:10"));
    }

    /**
     * Reads a TextView of the dialog's layout by id; a missing id makes the cast succeed on null
     * and getText throw NullPointerException.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
