package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.lge.hifirecorder.utils.VRSettingsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J14: the reverb switch of the Effects screen (menu 3011) is kept, and a studio take is recorded with reverb on. */
@RunWith(RobolectricTestRunner.class)
public class EffectsReverbTest {

    @Test
    public void switchOnIsStoredAndStudioRecordingSendsReverbOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.user();
        Intent intent = new Intent(app, EffectsActivity.class).putExtra("appID", 0);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.pref_content);
        SwitchPreference reverb = (SwitchPreference) fragment.findPreference("reverb_preference");
        fragment.getListView().performItemClick(null, reverb.getOrder(), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(reverb.isChecked());
        assertTrue(VRSettingsUtils.getPref(app, "reverb_preference"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("reverb_preference", false));

        // back in the recorder in studio mode (Custom preset, track chosen, earphone in): it readies the
        // service (earphone monitoring), which sets reverb up with the recorder, then records
        ServiceRig rig = new ServiceRig();
        RecorderInfo.sPresetMode = 2;
        RecorderInfo.sRecordingMode = 1;
        VRSettingsUtils.setFileProperties(app);
        IVRService svc = rig.recorder();
        svc.ready();
        rig.record(svc, 1, 1000);
        assertEquals("ON", PhoneAudioManager.parameter("LG_VM_REVERB"));
        svc.stop(0);
        rig.destroy();
    }

    @After
    public void normalPreset() {
        RecorderInfo.sPresetMode = 0;
    }
}
