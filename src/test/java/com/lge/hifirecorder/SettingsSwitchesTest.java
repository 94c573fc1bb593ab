/*
 * Drives the Settings switches end to end. Each test taps a switch row, checks both the widget and
 * the stored preference, then returns to the recorder and reads what the audio layer was given.
 * autoGainWhileRecording starts a take, samples the MANUAL_AUDIO_AGC parameter while it records,
 * and stops it again, so every call leaves the recorder idle for the next one. The keep-original
 * test launches through the Custom shortcut and builds the studio editor by hand over generated
 * WAV files, with the take's path set in RecorderInfo statics. The after-method resets the preset
 * static so that Custom does not leak into later tests.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRSettingsUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The auto gain and "keep original studio take" switches, stored and read by their users: the next
 * take after Settings records with the auto gain switched there, as does the first take after a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest extends RecorderScreen {

    /**
     * The static outlives a test in the same class loader; resetting it to 0 keeps a preset chosen
     * here out of later tests.
     */
    @After
    public void newProcess() {
        RecorderInfo.sPresetMode = 0;
    }

    @Test
    public void autoGainIsStoredAndTheNextNormalTakeIsRecordedWithIt() {
        launch();
        ActivityController<SettingsActivity> settings = open(3006, SettingsActivity.class);
        PreferenceFragment screen = SettingsQualityTest.fragment(settings.get());
        assertNull("studio take row only in Custom", screen.findPreference("studio_original_preference"));
        SwitchPreference autoGain = (SwitchPreference) screen.findPreference("autogain_preference");
        SettingsQualityTest.tapRow(screen, autoGain);
        assertTrue(autoGain.isChecked());
        // The stored value is what survives leaving Settings; checking the switch alone would pass
        // even if nothing were written.
        assertTrue(VRSettingsUtils.getPref(app(), "autogain_preference"));
        returnFrom(settings);
        // Settings has closed before the take starts, so the 1 seen here has to come from the
        // stored switch.
        assertEquals("1", autoGainWhileRecording());

        // Custom (position 2) must drop the parameter to 0 and Normal must bring the stored 1
        // back, so the setting is reapplied on preset changes, not only when Settings closes.
        pickPreset(2);
        assertEquals("Custom turns it off", "0", PhoneAudioManager.parameter("MANUAL_AUDIO_AGC"));
        pickPreset(0);
        assertEquals("1", PhoneAudioManager.parameter("MANUAL_AUDIO_AGC"));

        settings = open(3006, SettingsActivity.class);
        screen = SettingsQualityTest.fragment(settings.get());
        // A second tap on the same row turns the switch off again; the next take must then record
        // with 0.
        SettingsQualityTest.tapRow(screen, screen.findPreference("autogain_preference"));
        returnFrom(settings);
        assertEquals("0", autoGainWhileRecording());
    }

    @Test
    public void autoGainStoredOnAnEarlierStartIsRecordedWithOnTheNextStart() {
        // Written before launch and with Settings never opened, so the 1 can only come from
        // storage.
        VRSettingsUtils.setPref(app(), "autogain_preference", true);
        launch();
        assertEquals("1", autoGainWhileRecording());
    }

    /** The auto gain the audio chip has while a take records; the take is then stopped. */
    private String autoGainWhileRecording() {
        tap(R.id.recordButtonLayout);
        // Status 3 is the state the message names recording; the parameter is read only after it,
        // so it is the value in effect during the take.
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        String autoGain = PhoneAudioManager.parameter("MANUAL_AUDIO_AGC");
        tap(R.id.stopButtonLayout);
        // Stopping gets a longer 10 s wait; reaching status 2 leaves the service idle, so a later
        // call can start another take.
        assertTrue("stopped", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 2, 10000));
        return autoGain;
    }

    @Test
    public void keepOriginalIsStoredAndTheStudioEditorSavesWithoutAsking() throws Exception {
        // The shortcut extras start in the preset where the studio row shows and the auto gain row
        // does not, as the asserts below check.
        launch(HifiRecorder.class, launcherIntent().putExtra("fromShortcut", true).putExtra("shortcutCode", 2));
        ActivityController<SettingsActivity> settings = open(3006, SettingsActivity.class);
        PreferenceFragment screen = SettingsQualityTest.fragment(settings.get());
        assertNull("auto gain row only in Normal", screen.findPreference("autogain_preference"));
        SwitchPreference keep = (SwitchPreference) screen.findPreference("studio_original_preference");
        SettingsQualityTest.tapRow(screen, keep);
        assertTrue(keep.isChecked());
        assertTrue(VRSettingsUtils.getPref(app(), "studio_original_preference"));
        // WAV is chosen so that the take and the +Studio/+Original files the save derives from it
        // all end in .wav.
        SettingsQualityTest.choose(screen, "fileformat_preference", "WAV");
        returnFrom(settings);
        // The recorder is paused before the editor is built by hand, in the order Android uses
        // when one activity covers another.
        controller.pause();

        // a studio take (WAV, the setting) over a track, as the recorder leaves it at stop
        File take = StudioRig.wav(new File(StudioRig.folder("AudioRecorder/my_sounds"), "20240101_120000_Custom.wav"),
                StudioRig.levels(1000, 4000, 0, 0));
        // Take and track are each 1 s long (8000 samples at 8 kHz); the editor gets the track's
        // media Uri as bgmuri.
        Uri track = StudioRig.mediaRow(StudioRig.wav(new File(StudioRig.folder("Music"), "track.wav"),
                StudioRig.levels(1000, 8000, 0, 0)));
        // The save's outputs are the take's base name plus +Studio or +Original, placed beside the
        // take.
        File studio = new File(take.getParent(), "20240101_120000_Custom+Studio.wav");
        File original = new File(take.getParent(), "20240101_120000_Custom+Original.wav");
        for (File f : new File[] {studio, original}) {
            // the phone's metadata reader knows the files the save makes
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(f.getAbsolutePath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        // Every player source reports a 1000 ms duration and no preparation delay, so the editor's
        // player prepares without decoding anything.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Recording mode and take path are set directly, as the recorder would leave them after a
        // real studio take.
        RecorderInfo.sRecordingMode = 1;
        RecorderInfo.sStudiEditorPathName = take.getAbsolutePath();
        Intent intent = new Intent(activity, VRStudioEditorActivity.class).putExtra("bgmuri", track.toString())
                .putExtra("channel", VRConfig.sAudioChannelGeneral).putExtra("appID", 0);
        VRStudioEditorActivity editor = Robolectric.buildActivity(VRStudioEditorActivity.class, intent).setup().get();
        settle();

        // Save goes straight to saving, without the keep-original question
        editor.findViewById(R.id.saveButtonLayout).performClick();
        // await keeps the main looper turning while the mix runs on other threads; both files
        // appearing without any dialog click shows the stored switch was obeyed.
        assertTrue("saved, original kept", StudioRig.await(() -> studio.isFile() && original.isFile()));
    }

    /** The user picks a preset in the navigation drawer (0 Normal, 1 Concert, 2 Custom). */
    private void pickPreset(int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(position);
        // The 400 ms of looper time lets delayed drawer and preset work run before settle drains
        // what is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }
}
