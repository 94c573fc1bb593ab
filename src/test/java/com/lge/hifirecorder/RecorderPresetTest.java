/*
 * Finds Concert in the drawer by its label, clicks it, and checks the preset-mode static, the
 * activity title and the MANUAL_AUDIO_PRESET parameter. It then records for 1.5 s, stops, and
 * waits for any STOPCOMPLETE broadcast. The saved file's name must be a timestamp followed by the
 * second entry of the translated category array.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing Concert in the preset drawer switches the preset, tells the audio HAL, retitles the
 * screen, and names the next recording after the preset.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderPresetTest extends RecorderScreen {

    @Test
    public void concertPresetFromTheDrawer() {
        launch();
        String concert = activity.getString(R.string.sp_recording_mode_concert);
        ListView drawer = (ListView) view(R.id.left_drawer);
        int position = -1;
        // With no break, the last matching position wins if the label appears twice.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (concert.equals(drawer.getItemAtPosition(i))) {
                position = i;
            }
        }
        assertTrue("Concert offered", position >= 0);
        // 500 ms of clock lets the switch and its posted work finish before the checks.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        pass(500);

        assertEquals(1, RecorderInfo.sPresetMode);
        assertEquals(concert, activity.getTitle().toString());
        assertEquals("CONCERT", PhoneAudioManager.parameter("MANUAL_AUDIO_PRESET"));

        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        String path = readsDuration(2000);
        pass(1500);
        tap(R.id.stopButtonLayout);
        assertTrue("saved", waitUntil(() -> {
            for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
                if ("com.lge.hifirecorder.STOPCOMPLETE".equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        }, 10000));
        // Index 1, the same number as the preset mode asserted above.
        String category = activity.getResources().getStringArray(R.array.sp_filename_category_translated)[1];
        String name = new File(path).getName();
        // Eight digits, an underscore, six digits, an underscore, the category, then .m4a, .wav or
        // .flac.
        assertTrue(name, name.matches("\\d{8}_\\d{6}_" + category + "\\.(m4a|wav|flac)"));
        assertTrue(new File(path).isFile());
    }
}
