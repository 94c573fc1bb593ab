/*
 * Plays another app's request for a recording end to end against the recorder screen. The request
 * is first resolved through the package manager, so the manifest filter is tested too, and then
 * launched explicitly. A take is recorded, and the player start that the recorder issues is
 * captured. A 6006 answer from the player is then fed back to check what the caller receives.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Another app asks for a recording (GET_CONTENT audio/amr with a size limit). The recorder records
 * an AMR file for it, opens the player on the take, and hands the player's attach answer back to the
 * caller as RESULT_OK with the recording's Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderAttachTest extends RecorderScreen {

    @Test
    public void recordingForAnotherApp() {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra("android.intent.extra.sizeLimit", 300 * 1024L);
        // resolveActivity returns null when no filter matches, and the next assertion reports that
        // case.
        ResolveInfo target = app().getPackageManager().resolveActivity(request, 0);
        assertNotNull("the recorder answers GET_CONTENT audio/amr", target);
        assertEquals(HifiRecorder.class.getName(), target.activityInfo.name);
        request.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        launch(HifiRecorder.class, request);
        assertEquals("attach mode", 4, IVRRecordServiceUtils.getEnterMode());

        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // readsDuration(2000) returns the take's path, which the name, size and media checks below
        // all use.
        String path = readsDuration(2000);
        pass(2000);
        tap(R.id.stopButtonLayout);

        String category = activity.getString(R.string.sp_filename_category_X01);
        // The name must be eight digits, '_', six digits, '_', the localized category and .amr, as
        // in 12345678_123456_<category>.amr.
        assertTrue(path, new File(path).getName().matches("\\d{8}_\\d{6}_" + category + "\\.amr"));
        // A one-element array lets the lambda store the match. Each
        // getNextStartedActivityForResult call takes the next started activity, so other starts
        // are passed over until the player appears, within 10 s.
        ShadowActivity.IntentForResult[] player = new ShadowActivity.IntentForResult[1];
        assertTrue("player opened on the take", waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().endsWith("VRListPlayActivity")) {
                player[0] = next;
            }
            return player[0] != null;
        }, 10000));
        assertEquals(2, player[0].requestCode);
        assertEquals(4, player[0].intent.getIntExtra("entermode", 0));
        assertEquals(path, player[0].intent.getStringExtra("fullpathname"));
        assertTrue("audio in the file", new File(path).length() > 1000);
        long id = mediaId(path);
        assertTrue("media row", id > 0);

        // receiveResult delivers 6006 and the Uri to the recorder's onActivityResult, as the
        // player would. The recorder then finishes with RESULT_OK and the same Uri.
        Uri recording = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(activity).receiveResult(player[0].intent, 6006, new Intent().setData(recording));
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(recording, shadowOf(activity).getResultIntent().getData());
    }

    /**
     * Looks up the media id by the file's DATA path. Returns -1 when the cursor is null or has no
     * row.
     */
    private long mediaId(String path) {
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[] {path}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
