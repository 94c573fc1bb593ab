/*
 * Checks what the boot-completed broadcast does to the launcher alias and the dynamic shortcuts,
 * which screen each shortcut opens, and that shortcuts are turned off while a take is running.
 * Each test resets process state, sends ACTION_BOOT_COMPLETED and idles the main looper, so the
 * receiver has run before any assertion. enabledIds is the shared way of reading the shortcut
 * list: only enabled dynamic shortcuts are kept, and their ids are sorted, so string comparisons
 * don't depend on the order they were published in.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** The boot-completed receiver and the app shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SystemLauncherTest {

    private static List<String> enabledIds(ShortcutManager sm) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo info : sm.getDynamicShortcuts()) {
            if (info.isEnabled()) {
                ids.add(info.getId());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void bootEnablesTheLauncherIconAndPublishesShortcutsThatOpenTheirScreens() {
        ServiceRig.resetProcessState();
        Host.user();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The alias component the boot receiver must enable; its state is read after the
        // broadcast.
        ComponentName alias = new ComponentName(app, "com.lge.hifirecorder.LaunchHifiRecorder");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // values/integers.xml: visible_launcherIcon 1, support_hifirecording 1
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        assertEquals("[custom_recording, normal_recording, recordings_list]", enabledIds(sm).toString());

        for (ShortcutInfo info : sm.getDynamicShortcuts()) {
            Intent intent = info.getIntent();
            // The list shortcut must resolve to VRListPlayActivity with shortcutCode 0. The
            // recording shortcuts must resolve to ShortcutActivity, with code 1 for
            // normal_recording and 2 for custom_recording.
            boolean list = info.getId().equals("recordings_list");
            assertEquals((list ? VRListPlayActivity.class : ShortcutActivity.class).getName(),
                    pm.resolveActivity(intent, 0).activityInfo.name);
            // The default of -1 makes a missing shortcutCode extra fail the assertion, and the
            // default of false does the same for fromShortcut.
            assertEquals(list ? 0 : info.getId().equals("normal_recording") ? 1 : 2,
                    intent.getIntExtra("shortcutCode", -1));
            assertTrue(intent.getBooleanExtra("fromShortcut", false));
            // The flags are compared exactly, so any extra flag fails the test.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        }
    }

    @Test
    public void eachShortcutOpensItsScreen() throws Exception {
        ServiceRig.resetProcessState();
        Host.user();
        Host.addPhoneStorage();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        List<String> opened = new ArrayList<>();
        for (ShortcutInfo info : sm.getDynamicShortcuts()) {
            Intent intent = info.getIntent();
            // Installed again on each pass, because the end of every pass destroys the service and
            // resets process state.
            ServiceHost.install();
            // The screen class is whatever the package manager resolves the shortcut intent to,
            // loaded by its name.
            Class<? extends Activity> screen = Class.forName(app.getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // deliverStarts and a second idle let work the screen set off run before the test
            // checks whether the screen is finishing.
            ServiceHost.deliverStarts();
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that finishes itself during start-up isn't counted as opened.
            if (!controller.get().isFinishing()) {
                opened.add(info.getId() + ":" + screen.getSimpleName());
            }
            // Activity and service are torn down and state is reset, so the next shortcut starts
            // from nothing left over.
            controller.pause().stop().destroy();
            ServiceHost.service().onDestroy();
            shadowOf(Looper.getMainLooper()).idle();
            ServiceRig.resetProcessState();
        }
        Collections.sort(opened);
        assertEquals("[custom_recording:ShortcutActivity, normal_recording:ShortcutActivity, "
                + "recordings_list:VRListPlayActivity]", opened.toString());
    }

    @Test
    public void shortcutsAreDisabledWhileRecording() throws Exception {
        ServiceRig rig = new ServiceRig();
        try {
            ShortcutManager sm = rig.app.getSystemService(ShortcutManager.class);
            rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            // All three shortcuts are enabled after boot, before any recording.
            assertEquals(3, enabledIds(sm).size());
            IVRService svc = rig.recorder();
            rig.record(svc, 1, 1500);
            // Once a take is under way, no shortcut stays enabled.
            assertEquals("[]", enabledIds(sm).toString());

            // After the stop reaches status 2, all three shortcuts are enabled again.
            svc.stop(0);
            ServiceRig.awaitStatus(2);
            assertEquals("[custom_recording, normal_recording, recordings_list]", enabledIds(sm).toString());
        } finally {
            rig.destroy();
        }
    }
}
