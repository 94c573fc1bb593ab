/*
 * Drives a real recording through the screen, presses Back and answers the dialog with its
 * positive button, then checks the take is thrown away rather than saved. The path is read from
 * the service while it records, the test waits for the status its assertion calls idle, checks the
 * file is gone, and scans every broadcast the app has sent so far for STOPCOMPLETE.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back while recording asks to discard; Discard deletes the recording and sends no STOPCOMPLETE. */
@RunWith(RobolectricTestRunner.class)
public class RecorderCancelTest extends RecorderScreen {

    @Test
    public void backWhileRecordingDiscardsTheTake() {
        launch();
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // Taken while recording, so the file can still be looked up after the discard.
        String path = IVRRecordServiceUtils.getFullPathName();
        pass(1500);

        // Back goes in as a down and up pair, as a hardware key sends it; the activity must show a
        // dialog instead of finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse("the screen stays", activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("cancel dialog", dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.sp_cancel_recordings), message.getText().toString());

        // The positive button is the discard choice; the status must then fall from 3 to 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue("idle", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 2, 5000));
        pass(500);
        assertFalse("recording deleted", new File(path).exists());
        // Every broadcast since launch is scanned, so any STOPCOMPLETE at all fails the test.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            assertFalse("no STOPCOMPLETE", "com.lge.hifirecorder.STOPCOMPLETE".equals(sent.getAction()));
        }
    }
}
