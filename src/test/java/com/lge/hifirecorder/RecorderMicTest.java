/*
 * Picks Concert and checks that menu item 3010 stays hidden until the fake audio manager reports a
 * headset with a microphone. It then opens that item's dialog twice, choosing rows one and zero.
 * After each choice it reads back the hifi-select-mic parameter and the stored mic index.
 * menuItemVisible rebuilds the options menu and reads the toolbar's copy, so it reflects the
 * current headset state. chooseMic checks the dialog title before clicking a row.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toolbar;

import com.lge.hifirecorder.utils.VRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * With a headset that has a microphone, the Concert recorder offers "Mic selection"; choosing the
 * earphone mic switches the HAL to it and stores the choice, choosing the phone mic switches back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderMicTest extends RecorderScreen {

    @Test
    public void micSelectionWithAHeadsetMic() {
        launch();
        choosePreset(activity.getString(R.string.sp_recording_mode_concert));
        assertFalse("no choice without a headset", menuItemVisible(3010));

        PhoneAudioManager.plugHeadset(true, true);
        settle();
        assertTrue("offered with a headset mic", menuItemVisible(3010));

        // Row 1 is the earphone mic: the parameter must become "2" and index 1 must be stored.
        chooseMic(1);
        assertEquals("2", PhoneAudioManager.parameter("hifi-select-mic"));
        assertEquals(1, VRUtils.getMicSettingIndex(activity, "micvalue_preference"));

        // Row 0 switches back: parameter "1", index 0.
        chooseMic(0);
        assertEquals("1", PhoneAudioManager.parameter("hifi-select-mic"));
        assertEquals(0, VRUtils.getMicSettingIndex(activity, "micvalue_preference"));
    }

    /** Whether the toolbar's menu shows the item, as the user sees it. */
    private boolean menuItemVisible(int id) {
        // Rebuilt first so a headset plugged since the last build counts; 100 ms lets the posted
        // rebuild run.
        activity.invalidateOptionsMenu();
        pass(100);
        Menu menu = ((Toolbar) view(R.id.main_toolbar)).getMenu();
        // An item absent from the menu counts as not visible.
        return menu.findItem(id) != null && menu.findItem(id).isVisible();
    }

    private void chooseMic(int row) {
        assertTrue(shadowOf(activity).clickMenuItem(3010));
        settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("mic dialog", dialog);
        assertEquals(activity.getString(R.string.sp_mic_selection),
                shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        // performItemClick needs a row view, made here from the adapter; the row number also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }
}
