/*
 * For each of four screens, resets the static state, registers providers and grants permissions
 * before starting the screen with appID 0. The first intent a screen starts for result must be the
 * unified EULA screen, with request 10001. Answering it with RESULT_CANCELED and eula_agreement
 * false must leave the screen finishing with result code 10005.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lge.hifirecorder.help.HelpActivity;
import com.lge.hifirecorder.help.HelpItemActivity;
import com.lge.hifirecorder.help.HelpListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Settings, help list, help page and tips each ask for the EULA when it is not agreed; the user's
 * refusal closes the screen with result 10005 (which the recorder answers by closing too).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEulaRefusedTest {

    @Test
    public void refusingTheEulaClosesEachScreen() {
        // Reset first, so state from an earlier test in the shared sandbox does not carry over.
        ServiceRig.resetProcessState();
        Host.registerProviders();
        Host.grantPermissions();
        for (Class<? extends Activity> screen : new Class[] {SettingsActivity.class, HelpListActivity.class,
                HelpItemActivity.class, HelpActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("appID", 0);
            // setup runs create, start and resume, so the EULA request is already made when it
            // returns.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

            // Each activity has its own shadow, so this queue holds only this screen's requests.
            ShadowActivity.IntentForResult eula = shadowOf(activity).getNextStartedActivityForResult();
            // The screen's simple name labels a failure with the screen that broke.
            assertEquals(screen.getSimpleName(), 10001, eula.requestCode);
            assertEquals("com.lge.eula.UnifiedEula", eula.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(eula.intent, Activity.RESULT_CANCELED,
                    new Intent().putExtra("eula_agreement", false));

            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertEquals(10005, shadowOf(activity).getResultCode());
        }
    }
}
