/*
 * Puts a mounted removable volume beside the phone's storage, then launches the recorder. It picks
 * the second storage entry in Settings and checks three things: the summary, the index stored in
 * the service's preferences, and the folder the next take is written to. The after-method puts the
 * static storage index back to 0, so that later tests start on internal storage.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * With an SD card in the phone, Settings offers it as the save location; the choice is kept by
 * the service and the next recording is saved under the card's AudioRecorder/my_sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest extends RecorderScreen {

    /**
     * RecorderInfo.sStorageIndex is static and outlives a test in the same class loader, so
     * without this reset a later test would start with the SD card already chosen.
     */
    @After
    public void newProcess() {
        RecorderInfo.sStorageIndex = 0;
    }

    @Test
    public void sdCardChoiceIsKeptAndTheNextRecordingLandsThere() throws Exception {
        File card = insertSdCard();
        launch();
        ActivityController<SettingsActivity> settings = open(3006, SettingsActivity.class);
        PreferenceFragment screen = SettingsQualityTest.fragment(settings.get());
        ListPreference storage = (ListPreference) screen.findPreference("storage_type");
        assertEquals("[Internal storage, SD card]", Arrays.toString(storage.getEntries()));

        SettingsQualityTest.choose(screen, "storage_type", "SD card");
        assertEquals("SD card", SettingsQualityTest.summary(screen, "storage_type"));
        // Index 1 is the second entry, the SD card; the default of -1 makes a missing key fail
        // instead of reading as internal storage's 0.
        assertEquals(1, app().getSharedPreferences("VRService", Context.MODE_PRIVATE).getInt("storageindex", -1));

        returnFrom(settings);
        File take = new File(SettingsQualityTest.record(this));
        // The take must sit exactly in the card's AudioRecorder/my_sounds, not merely somewhere on
        // the card.
        assertEquals(new File(card, "AudioRecorder/my_sounds"), take.getParentFile());
        assertTrue(take.isFile());
    }

    /** A removable, mounted SD card with 4 GB free, beside the phone's own storage. */
    private static File insertSdCard() {
        File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        card.mkdirs();
        // Block count for 4 GiB is 4 × 1024³ bytes divided by the shadow's block size; with
        // 4096-byte blocks that is 1,048,576, well inside int range.
        int blocks = (int) (4L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // Total blocks are twice the free count, so the card reports twice its 4 GB as size, with
        // 4 GB free and 4 GB available.
        ShadowStatFs.registerStats(card, 2 * blocks, blocks, blocks);
        // Added to the shadow StorageManager's volume list in the MEDIA_MOUNTED state, rooted at
        // the card directory, with the description that Settings shows as its entry.
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume(
                "1234-5678", card, card, "SD card", false, true, false, true, false,
                0L, Process.myUserHandle(), null, "1234-5678", Environment.MEDIA_MOUNTED));
        return card;
    }
}
