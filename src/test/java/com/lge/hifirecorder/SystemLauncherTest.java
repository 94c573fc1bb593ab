package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25 boot-completed receiver and J24 app shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SystemLauncherTest {

    private static List<String> enabledIds(ShortcutManager sm) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo info : sm.getDynamicShortcuts()) {
            if (info.isEnabled()) {
                ids.add(info.getId());
            }
        }
        return ids;
    }

    @Test
    public void bootEnablesTheLauncherIconAndPublishesShortcutsThatOpenTheirScreens() {
        ServiceRig.resetProcessState();
        Host.user();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName alias = new ComponentName(app, "com.lge.hifirecorder.LaunchHifiRecorder");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // values/integers.xml: visible_launcherIcon 1, support_hifirecording 1
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        assertEquals("[normal_recording, custom_recording, recordings_list]", enabledIds(sm).toString());

        String[] screens = {ShortcutActivity.class.getName(), ShortcutActivity.class.getName(),
                VRListPlayActivity.class.getName()};
        int[] codes = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            Intent intent = sm.getDynamicShortcuts().get(i).getIntent();
            assertEquals(screens[i], pm.resolveActivity(intent, 0).activityInfo.name);
            assertEquals(codes[i], intent.getIntExtra("shortcutCode", -1));
            assertTrue(intent.getBooleanExtra("fromShortcut", false));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        }
    }

    @Test
    public void shortcutsAreDisabledWhileRecording() throws Exception {
        ServiceRig rig = new ServiceRig();
        try {
            ShortcutManager sm = rig.app.getSystemService(ShortcutManager.class);
            rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, enabledIds(sm).size());
            IVRService svc = rig.recorder();
            rig.record(svc, 1, 1500);
            assertEquals("[]", enabledIds(sm).toString());

            svc.stop(0);
            ServiceRig.awaitStatus(2);
            assertEquals("[normal_recording, custom_recording, recordings_list]", enabledIds(sm).toString());
        } finally {
            rig.destroy();
        }
    }
}
