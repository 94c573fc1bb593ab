/*
 * Opens the recorder from the Custom shortcut, then Settings through menu item 3006, and picks
 * WAV, 16 bit and 48 kHz in each list preference's dialog. It then checks the summaries and the
 * stored indexes in the "Settings" preferences. After returning, it records a take and reads its
 * 44-byte WAV header to check channels, sample rate and bit depth. The static helpers tap a
 * PreferenceFragment's rows through its root adapter and step the looper so dialogs open and
 * close; record is shared with other RecorderScreen tests.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * In the Custom preset, Settings (recorder menu 3006, request 6) stores file format, bit depth
 * and sample rate, shows each choice as its summary, and the next recording is written that way.
 * The channel row is not offered outside Normal (where the format rows are hidden): the channels
 * follow the phone's orientation, portrait giving mono.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsQualityTest extends RecorderScreen {

    /**
     * The shortcut leaves a static preset mode that would outlive this test in the shared sandbox,
     * so it is set back to 0.
     */
    @After
    public void newProcess() {
        RecorderInfo.sPresetMode = 0;
    }

    @Test
    public void chosenQualityIsStoredShownAndRecorded() throws Exception {
        // the app's "Custom recording" shortcut opens the recorder in the Custom preset
        launch(HifiRecorder.class, launcherIntent().putExtra("fromShortcut", true).putExtra("shortcutCode", 2));
        ActivityController<SettingsActivity> settings = open(3006, SettingsActivity.class);
        PreferenceFragment screen = fragment(settings.get());
        // findPreference gives null only when the row was removed from the screen, not when it is
        // merely hidden.
        assertNull("channels follow the orientation", screen.findPreference("channeltype_preference"));

        choose(screen, "fileformat_preference", "WAV");
        choose(screen, "bitrate_preference", "16 bit");
        choose(screen, "samplerate_preference", "48 kHz");

        assertEquals("WAV", summary(screen, "fileformat_preference"));
        assertEquals("16 bit", summary(screen, "bitrate_preference"));
        assertEquals("48 kHz", summary(screen, "samplerate_preference"));
        SharedPreferences stored = app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Stored values are entry indexes, not labels: WAV is 1, 16 bit is 0 and 48 kHz is 1 in
        // their lists.
        assertEquals(1, stored.getInt("fileformat_preference", -1));
        assertEquals(0, stored.getInt("bitrate_preference", -1));
        assertEquals(1, stored.getInt("samplerate_preference", -1));

        returnFrom(settings);
        File take = new File(record(this));
        // The name ends with the preset and the chosen format's extension.
        assertTrue(take.getName(), take.getName().endsWith("_Custom.wav"));
        // A canonical WAV header is 44 little-endian bytes, with channels at offset 22, the sample
        // rate at 24 and bits per sample at 34.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile in = new RandomAccessFile(take, "r")) {
            in.readFully(header.array());
        }
        assertEquals("RIFF", new String(header.array(), 0, 4));
        // One channel, as the test device's portrait orientation gives.
        assertEquals("channels", 1, header.getShort(22));
        assertEquals("sample rate", 48000, header.getInt(24));
        assertEquals("bit depth", 16, header.getShort(34));
    }

    /**
     * A screen without endless animations is in front: frames run when a window asks for them,
     * rather than on a later tick of the test clock, where Robolectric can hand the vsync to another
     * display receiver and leave a window's layout (and the messages queued behind it) waiting.
     */
    static void frontScreen() {
        ShadowChoreographer.setPaused(false);
    }

    static PreferenceFragment fragment(SettingsActivity settings) {
        // A wrong container id gives null, which the cast lets through, so the failure shows up at
        // the first use.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.pref_content);
    }

    /** Taps the row, then the entry in its list dialog. */
    static void choose(PreferenceFragment screen, String key, String entry) {
        ListPreference pref = (ListPreference) screen.findPreference(key);
        tapRow(screen, pref);
        // The entry is found by its visible label, so the index follows the dialog's list order.
        int index = Arrays.asList(pref.getEntries()).indexOf(entry);
        assertTrue(entry + " offered", index >= 0);
        // The latest alert dialog is the one the row tap just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        frame();
    }

    static void tapRow(PreferenceFragment screen, Preference pref) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        // A row's position depends on which rows the screen shows, so it is searched by object
        // identity; a preference not on the screen ends in an AssertionError.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref) {
                root.onItemClick(null, null, i, 0);
                frame();
                return;
            }
        }
        throw new AssertionError(pref.getKey() + " not shown");
    }

    /** Lets a dialog's window open, and close after a choice. */
    static void frame() {
        // 100 ms of looper time lets the dialog's window open or close, then settle runs what
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    static String summary(PreferenceFragment screen, String key) {
        // String.valueOf turns a null summary into "null", so a missing summary fails the
        // comparison instead of throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /** Record and stop on the recorder screen; the saved file's path. */
    static String record(RecorderScreen recorder) {
        recorder.tap(R.id.recordButtonLayout);
        // Recording must start within 3 s of the record tap.
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        String path = readsDuration(1500);
        // The take runs 1500 ms before the stop, matching the 1500 passed to readsDuration.
        pass(1500);
        recorder.tap(R.id.stopButtonLayout);
        // Saving may take up to 10 s before the status returns to 2.
        assertTrue("saved", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 2, 10000));
        return path;
    }
}
