/*
 * Checks trimming from the player. The trim button swaps the player panel for the trimmer
 * fragment. Saving through the save dialogs writes a new file beside the original and then plays
 * it. Before launch, the device gets the trim system feature and a .wav recording.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Trim a recording from the player's trim control and save it as a new file. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTrimTest {

    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        // A phone with the trim feature.
        shadowOf(ListScreen.app().getPackageManager()).setSystemFeature("com.lge.hifirecorder.trim", true);
        mPath = ListScreen.record("Lecture.wav", 1700000000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
    }

    @Test
    public void trimsIntoANewFileAndPlaysIt() throws Exception {
        ListScreen.tapRow(mActivity, mPath);
        mActivity.findViewById(R.id.player_trim_button).performClick();
        ListScreen.settle();

        assertTrue(shown(R.id.trim_container));
        assertFalse(ListScreen.playerShown(mActivity));
        VRTrimmerFragment trimmer = (VRTrimmerFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.trim_container);
        // Saving is tried only once the fragment reports mTrimWaveOnGoing.
        ListScreen.waitFor(() -> trimmer.mTrimWaveOnGoing);

        // The name typed below, "Lecture part", becomes "Lecture part.wav" in the original file's
        // folder.
        File trimmed = new File(new File(mPath).getParent(), "Lecture part.wav");
        // The new path is made readable for the media framework before the save writes it, because
        // the player opens this path right after saving.
        ListScreen.readableByMediaFramework(trimmed.getAbsolutePath());
        mActivity.findViewById(R.id.trimsavelayout).performClick();
        ListScreen.settle();
        // Item 1 of the first save dialog leads to the name dialog, which is read next.
        shadowOf(ListScreen.dialog()).clickOnItem(1);
        ListScreen.settle();
        AlertDialog name = ListScreen.dialog();
        ((EditText) name.findViewById(R.id.username_edit)).setText("Lecture part");
        ListScreen.press(name, AlertDialog.BUTTON_POSITIVE);

        // Saving ends when the trim container hides. After that, the test checks the toast, the
        // player on the new path, that the original is kept and that the new file has a media row.
        ListScreen.waitFor(() -> !shown(R.id.trim_container));
        assertTrue(trimmed.exists());
        assertEquals(mActivity.getString(R.string.sp_msg_saved_NORMAL), ShadowToast.getTextOfLatestToast());
        assertTrue(ListScreen.playerShown(mActivity));
        assertEquals(trimmed.getAbsolutePath(), ListScreen.player(mActivity).getFullPathName());
        assertTrue(new File(mPath).exists());
        assertTrue(ListScreen.audioId(trimmed.getAbsolutePath()) > 0);
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
