/*
 * Runs a real recording, sends the recorder to the background, then replays the framework's
 * ordered end-key broadcast and checks how the service reacts. The @Before step leaves a take
 * running, with the activity stopped and a launcher registered as HOME. endKeyOnHomeScreen sends
 * the broadcast and adds a lower-priority receiver that counts whether the broadcast went on past
 * the service. popup then finds and builds the VRCancelPopup activity that the service started.
 * Each test must call endKeyOnHomeScreen before popup, because popup walks the started activities
 * looking for the popup's intent.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * On a 12-key phone, with a take recording from the launcher's recorder and the home screen in
 * front, the end key pauses the recording and asks, through VRCancelPopup, to stop or go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "12key")
public class SystemEndKeyTest extends RecorderScreen {

    /**
     * Package of the launcher that the test registers as HOME; the broadcast also names it as the
     * top package.
     */
    private static final String HOME = "com.android.launcher3";

    /**
     * File path of the running take, as returned by readsDuration; the stop test looks it up in
     * the media store.
     */
    private String mPath;
    /** Receivers after the service's in the ordered broadcast that still got the key. */
    private int mPassedOn;

    @Before
    public void recordingThenHome() {
        launch();
        tap(R.id.recordButtonLayout);
        // The assertion message reads status 3 as recording; the test gives the service up to 3000
        // ms after the record tap to reach it.
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        mPath = readsDuration(2000);
        pass(2000);
        // the user goes to the home screen; the take goes on
        ComponentName launcher = new ComponentName(HOME, HOME + ".Launcher");
        // Adds a launcher activity that resolves ACTION_MAIN with CATEGORY_HOME and
        // CATEGORY_DEFAULT, so the package manager has a home screen to report.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, home);
        // Pausing and stopping the controller puts the recorder screen in the background without
        // destroying it, and the take keeps going.
        controller.pause().stop();
        settle();
    }

    /** The framework's ordered broadcast for the end key pressed while HOME is on top. */
    private void endKeyOnHomeScreen() {
        String action = "com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK";
        IntentFilter later = new IntentFilter(action);
        // At priority -1 this receiver runs after receivers at the default priority 0, so it only
        // sees the key if the earlier receivers let the ordered broadcast continue.
        later.setPriority(-1);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stays 0 when an earlier receiver aborts the broadcast.
                mPassedOn++;
            }
        }, later);
        // Sent with no receiver permission; the extras mark the broadcast as an end-key press with
        // HOME on top.
        app().sendOrderedBroadcast(new Intent(action)
                .putExtra("com.lge.intent.extra.isEndKey", true)
                .putExtra("com.lge.intent.extra.topPkgName", HOME), null);
        // Runs the queued receivers, in priority order, on the main looper before the test asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup the service opens, brought up as Android would. */
    private AlertDialog popup() {
        // Gives the service 100 ms of main-looper time to start the popup activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started;
        // Skips any other started activities until it reaches the VRCancelPopup intent.
        do {
            started = shadowOf(app()).getNextStartedActivity();
        } while (!VRCancelPopup.class.getName().equals(started.getComponent().getClassName()));
        // Only the NEW_TASK and CLEAR_TASK bits are compared, so the intent may carry other flags
        // as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Builds the popup from the captured intent, the way the system would start it for the
        // service.
        Robolectric.buildActivity(VRCancelPopup.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.sp_stop_recording_popup_NORMAL),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void endKeyPausesThenStopSavesTheRecording() throws Exception {
        endKeyOnHomeScreen();
        // the service claims the key (aborts the ordered broadcast) and pauses
        assertEquals(0, mPassedOn);
        // Status 5 is read right after the looper went idle, with no wait, so the pause happens
        // while the broadcast is handled.
        assertEquals(5, ServiceInfo.sServiceStatus);

        // The positive button stops the take; the stop and save get up to 10000 ms to reach status
        // 2.
        popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("stopped", waitUntil(() -> ServiceInfo.sServiceStatus == 2, 10000));
        assertTrue(StudioRig.inMediaStore(mPath));
    }

    @Test
    public void endKeyPausesThenCancelResumesTheRecording() throws Exception {
        endKeyOnHomeScreen();
        assertEquals(5, ServiceInfo.sServiceStatus);
        // The negative button goes on with the take; after 100 ms the status is back to 3, the
        // recording status the setup waited for.
        popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(100);
        assertEquals(3, ServiceInfo.sServiceStatus);
    }
}
