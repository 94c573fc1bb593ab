/*
 * Checks sharing from the list: a menu item puts the list into selection, and the share button
 * starts a chooser for a result with the tapped rows. setUp stores two recordings. Each test reads
 * the chooser from the shadow activity, then the send intent nested in the chooser's EXTRA_INTENT.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Share one or several recordings through the chooser (share menu, then the share button). */
@RunWith(RobolectricTestRunner.class)
public class ListShareTest {

    private VRListPlayActivity mActivity;
    private String mMemo;
    private String mCall;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        mMemo = ListScreen.record("Memo.m4a", 1700000200L);
        mCall = ListScreen.record("Talk.m4a", 1700000100L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
        ListScreen.chooseMenu(mActivity, 3);
    }

    @Test
    public void sharesOneRecording() {
        ListScreen.tapRow(mActivity, mMemo);
        mActivity.findViewById(R.id.listShareButton).performClick();
        ListScreen.settle();

        // getNextStartedActivityForResult returns the chooser together with the request code it
        // was started with. With one selection, the chooser wraps an ACTION_SEND that carries a
        // single content Uri of type audio/mp4.
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(4, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp4", send.getType());
        assertEquals(uri(mMemo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharesSeveralRecordings() {
        ListScreen.tapRow(mActivity, mMemo);
        ListScreen.tapRow(mActivity, mCall);
        mActivity.findViewById(R.id.listShareButton).performClick();
        ListScreen.settle();

        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Several selections switch the send intent to ACTION_SEND_MULTIPLE. The Uri list follows
        // the order in which the rows were tapped, Memo then Talk.
        assertEquals(Arrays.asList(uri(mMemo), uri(mCall)), streams);
    }

    /**
     * Builds the MediaStore audio content Uri from the file's media id. The send intent is
     * expected to carry this Uri rather than the file path.
     */
    private static Uri uri(String path) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ListScreen.audioId(path));
    }
}
