/*
 * Tests the recorder's timer. Activity, launch, settle, tap, pass, waitUntil and app are inherited
 * from RecorderScreen. A shared helper picks the timer's second option through menu item 3008,
 * clears the start requests left by the launch, taps record and returns the captured count-down
 * request. One test sends that request's result back and waits for the recording status. The other
 * runs the count-down screen itself and tears it down at once.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.ListView;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRTimerSettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The Timer menu stores a 3 s count-down; the record button then shows the count-down screen,
 * and its completion starts the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTimerTest extends RecorderScreen {

    @Test
    public void timerSettingDelaysTheRecordingUntilTheCountDownEnds() {
        ShadowActivity.IntentForResult countDown = countDownAfterTheRecordButton();
        assertEquals(VRTimerActivity.class.getName(), countDown.intent.getComponent().getClassName());
        // The count-down intent carries timervalue 3 and request code 10002, and the recorder must
        // not have started recording yet (status 2).
        assertEquals(3, countDown.intent.getIntExtra("timervalue", 0));
        assertEquals(10002, countDown.requestCode);
        assertEquals("not yet recording", 2, IVRRecordServiceUtils.getServiceStatus());

        // Sends RESULT_OK back to the recorder for the count-down request, then polls the record
        // status for 3, with a limit of 3000.
        shadowOf(activity).receiveResult(countDown.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue("recording after the count-down",
                waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
    }

    @Test
    public void leavingTheCountDownAtOnceStartsNoCountDown() {
        ShadowActivity.IntentForResult countDown = countDownAfterTheRecordButton();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The last audio focus request is kept before the timer screen runs, so assertSame can
        // show that no newer request was made.
        ShadowAudioManager.AudioFocusRequest before = shadowOf(audio).getLastAudioFocusRequest();

        // The timer screen is built from the exact intent the recorder sent, then paused, stopped
        // and destroyed right away, and 1000 more are passed.
        ActivityController<VRTimerActivity> screen =
                Robolectric.buildActivity(VRTimerActivity.class, countDown.intent).setup();
        screen.pause().stop().destroy();
        pass(1000);

        assertSame("no audio focus taken", before, shadowOf(audio).getLastAudioFocusRequest());
    }

    /** Timer menu → 3 s → the record button: the count-down screen the recorder asks for. */
    private ShadowActivity.IntentForResult countDownAfterTheRecordButton() {
        launch();
        assertTrue(shadowOf(activity).clickMenuItem(3008));
        settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("timer dialog", dialog);
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        // The dialog offers three entries, and clicking position 1 stores a timer setting that
        // reads back as 3.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle();
        assertEquals(3, VRTimerSettingsUtils.getTimerSettingIndex(activity, "Timervalue_preference"));

        // drain what the launch started (e.g. the first-run tips)
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { }
        // The launch's earlier requests were cleared just before, so the next request for a result
        // has to be the one the record button made.
        tap(R.id.recordButtonLayout);
        ShadowActivity.IntentForResult countDown = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("count-down screen", countDown);
        return countDown;
    }
}
