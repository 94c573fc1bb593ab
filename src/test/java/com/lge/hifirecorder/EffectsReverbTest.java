/*
 * Builds on RecorderScreen's launch and tap helpers. Each test brings the recorder into studio
 * mode, starts a take and reads the reverb parameter the audio manager received. The first test
 * turns the switch on in the Effects screen and checks it in the fragment, in VRSettingsUtils and
 * in the default shared preferences before going back; the second writes both stores beforehand.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRSettingsUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * In studio mode the recorder's Effects item (3011) opens the Effects screen; its reverb switch
 * is kept, and back in the recorder the next studio take is recorded with reverb on.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsReverbTest extends RecorderScreen {

    @Test
    public void switchOnIsStoredAndTheNextStudioTakeSendsReverbOn() throws Exception {
        enterStudioMode();

        ActivityController<EffectsActivity> effects = open(3011, EffectsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) effects.get().getFragmentManager()
                .findFragmentById(R.id.pref_content);
        SwitchPreference reverb = (SwitchPreference) fragment.findPreference("reverb_preference");
        // Clicking the list row at the switch's order index toggles it as a user tap would,
        // instead of calling setChecked.
        fragment.getListView().performItemClick(null, reverb.getOrder(), 0);
        settle();
        assertTrue(reverb.isChecked());
        // The value has to land in both VRSettingsUtils and the default shared preferences, which
        // the next line checks.
        assertTrue(VRSettingsUtils.getPref(app(), "reverb_preference"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("reverb_preference", false));
        // Back in the recorder before the take starts, so the take sees the stored switch.
        returnFrom(effects);

        assertEquals("ON", reverbWhileRecording());
    }

    @Test
    public void switchStoredOnEarlierIsRecordedWithInANewStudioSession() throws Exception {
        // Both stores are written before studio mode is entered, matching what the first test
        // finds after using the switch.
        VRSettingsUtils.setPref(app(), "reverb_preference", true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("reverb_preference", true).commit();
        enterStudioMode();
        assertEquals("ON", reverbWhileRecording());
    }

    /** Earphone in, Custom, Studio mode, and a track picked. */
    private void enterStudioMode() throws Exception {
        launchInCustomWithEarphone();
        // A WAV file with the given levels is written to the Music folder and added as a media
        // row, and its URI is what pick selects.
        Uri track = StudioRig.mediaRow(StudioRig.wav(new File(StudioRig.folder("Music"), "track.wav"),
                StudioRig.levels(5000, 8000, 0, 0)));
        assertTrue(shadowOf(activity).clickMenuItem(3007));
        pick(track);
    }

    /** The reverb the audio chip has once a take records. */
    private String reverbWhileRecording() {
        tap(R.id.recordButtonLayout);
        // Waits up to 3000 ms for service status 3, which the message names recording, before the
        // parameter is read.
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // The value the recorder last passed to the audio manager for the reverb parameter.
        return PhoneAudioManager.parameter("LG_VM_REVERB");
    }
}
