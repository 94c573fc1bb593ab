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

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20: on a 12-key phone the end key pauses a recording and asks, through VRCancelPopup, to stop or go on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "12key")
public class SystemEndKeyTest {

    private static final String HOME = "com.android.launcher3";

    private ServiceRig mRig;
    private IVRService mSvc;
    /** Receivers after the service's in the ordered broadcast that still got the key. */
    private int mPassedOn;

    @Before
    public void setUp() {
        mRig = new ServiceRig();
        mSvc = mRig.recorder();
        ComponentName launcher = new ComponentName(HOME, HOME + ".Launcher");
        shadowOf(mRig.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mRig.app.getPackageManager()).addIntentFilterForActivity(launcher, home);
    }

    @After
    public void tearDown() {
        mRig.destroy();
    }

    /** The framework's ordered broadcast for the end key pressed while HOME is on top. */
    private void endKeyOnHomeScreen() {
        String action = "com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK";
        IntentFilter later = new IntentFilter(action);
        later.setPriority(-1);
        mRig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mPassedOn++;
            }
        }, later);
        mRig.app.sendOrderedBroadcast(new Intent(action)
                .putExtra("com.lge.intent.extra.isEndKey", true)
                .putExtra("com.lge.intent.extra.topPkgName", HOME), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup the service opens, brought up as Android would. */
    private AlertDialog popup() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(mRig.app).getNextStartedActivity();
        assertEquals(VRCancelPopup.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Robolectric.buildActivity(VRCancelPopup.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mRig.app.getString(R.string.sp_stop_recording_popup_NORMAL),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void endKeyPausesThenStopSavesTheRecording() throws Exception {
        String path = mRig.record(mSvc, 1, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        endKeyOnHomeScreen();
        // the service claims the key (aborts the ordered broadcast) and pauses
        assertEquals(0, mPassedOn);
        assertEquals(5, mSvc.getServiceStatus());

        popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceRig.awaitStatus(2);
        assertTrue(mRig.inMediaStore(path));
    }

    @Test
    public void endKeyPausesThenCancelResumesTheRecording() throws Exception {
        mRig.record(mSvc, 1, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        endKeyOnHomeScreen();
        assertEquals(5, mSvc.getServiceStatus());
        popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mSvc.getServiceStatus());
    }
}
