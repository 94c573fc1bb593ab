/*
 * Sets up phone storage and permissions but no EULA, creates one ordinary recording and one in the
 * call-recording folder, and opens the list with the voicecall extra. It checks that no activity
 * was started for a result, that the play service exists, that only the call recording is listed,
 * and that options items 7 and 2 are missing or hidden.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call recordings, opened from the in-call screen or the call log (extra voicecall). */
@RunWith(RobolectricTestRunner.class)
public class ListCallRecordingsTest {

    @Before
    public void setUp() {
        // The in-call screen opens the list without the EULA having been answered.
        ListScreen.setUpPhone();
        Host.grantPermissions();
    }

    @Test
    public void listsOnlyCallRecordingsWithoutNewOrFilter() throws Exception {
        ListScreen.record("Memo.m4a", 1700000300L);
        File callDir = ListScreen.folder("AudioRecorder/my_sounds/call_rec");
        // The memo lies outside call_rec, so the single-row result shows it was left out.
        String call = ListScreen.record(callDir, "Call 0101.m4a", 1700000200L);

        Intent intent = new Intent();
        intent.setClassName(ListScreen.app(), "com.lge.hifirecorder.VRListPlayActivity");
        intent.putExtra("voicecall", true);
        VRListPlayActivity activity = ListScreen.launch(intent).get();

        // Null means the list opened no screen for a result on launch, even with the EULA
        // unanswered.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(IVRPlayServiceUtils.getVRPlayService() != null);
        assertArrayEquals(new String[] {call}, ListScreen.rows(activity));
        Menu menu = ListScreen.optionsMenu(activity);
        assertFalse(visible(menu.findItem(7)));
        assertFalse(visible(menu.findItem(2)));
    }

    /**
     * A missing item counts as not visible, so either the item being absent or hidden passes.
     */
    private static boolean visible(MenuItem item) {
        return item != null && item.isVisible();
    }
}
