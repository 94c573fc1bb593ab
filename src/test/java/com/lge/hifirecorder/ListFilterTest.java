/*
 * Checks the list's filter dialog on a phone whose phone service reports call recording support.
 * setUp registers a stub binder that answers the vendor's generic request. The test then writes
 * one recording directly in my_sounds, one in call_rec and one in a Trip subfolder, and picks each
 * filter in turn through choose. Each choice must narrow the rows, and the chosen index must be
 * stored in default shared preferences under list_files_filter_choice.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lge.internal.telephony.ITelephonyEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/** Filter the list (all / call recordings / top-level only) on a phone that records calls. */
@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

    @Before
    public void setUp() {
        ListScreen.setUpDevice();
        // The phone service of a phone that records calls answers the vendor's request.
        ShadowServiceManager.addBinderService("phone", ITelephonyEx.class, new ITelephonyEx() {
            @Override
            public Bundle invokeGenericRequest(Bundle request) {
                Bundle result = new Bundle();
                // Answers true only for the supportVoiceRecord request and false for any other
                // request key or a missing one.
                result.putBoolean("return", "supportVoiceRecord".equals(request.getString("request")));
                return result;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
    }

    @Test
    public void filtersCallRecordingsAndTopLevel() throws Exception {
        String memo = ListScreen.record("Memo.m4a", 1700000300L);
        String call = ListScreen.record(ListScreen.folder("AudioRecorder/my_sounds/call_rec"),
                "Call.m4a", 1700000200L);
        String trip = ListScreen.record(ListScreen.folder("AudioRecorder/my_sounds/Trip"),
                "Trip.m4a", 1700000100L);
        VRListPlayActivity activity = ListScreen.launch(ListScreen.listIntent()).get();
        // With no filter all three show, newest modification time first.
        assertArrayEquals(new String[] {memo, call, trip}, ListScreen.rows(activity));

        // Item 1 leaves only the file inside call_rec.
        choose(activity, 1);
        assertArrayEquals(new String[] {call}, ListScreen.rows(activity));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("list_files_filter_choice", -1));

        // Item 2 keeps only the recording directly in my_sounds and drops both subfolders.
        choose(activity, 2);
        assertArrayEquals(new String[] {memo}, ListScreen.rows(activity));

        choose(activity, 0);
        assertArrayEquals(new String[] {memo, call, trip}, ListScreen.rows(activity));
    }

    /**
     * Opens the filter dialog through menu item 2, requires exactly three choices, clicks the
     * given index, and settles so the list reloads before the caller reads its rows.
     */
    private static void choose(VRListPlayActivity activity, int filter) {
        ListScreen.chooseMenu(activity, 2);
        AlertDialog dialog = ListScreen.dialog();
        assertEquals(3, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(filter);
        ListScreen.settle();
    }
}
