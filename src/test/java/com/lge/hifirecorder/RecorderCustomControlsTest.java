/*
 * Picks the Custom preset from the drawer and drags each of three vertical bars with made-up
 * touches. Each value must land both in the "seekbars" preferences and in the fake audio manager's
 * parameters. A recording is then started, and the parameters must still hold the same values.
 * drag sends a down, ten evenly spaced moves and an up, then lets 100 ms pass so posted work runs.
 * Integer.MIN_VALUE as the preferences default marks a key that was never written.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the Custom preset, dragging the gain bar and the low-cut and limiter step bars stores each
 * value (prefs "seekbars") and sends it to the audio HAL; a recording started afterwards keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderCustomControlsTest extends RecorderScreen {

    @Test
    public void customGainLowCutAndLimiterAreStoredAndSent() {
        launch();
        choosePreset(activity.getString(R.string.sp_filename_category_X07));
        // The drawer pick must show in both the statics and the audio parameters before any bar is
        // touched.
        assertEquals(2, RecorderInfo.sPresetMode);
        assertEquals("CUSTOM", PhoneAudioManager.parameter("MANUAL_AUDIO_PRESET"));
        SharedPreferences seekbars = app().getSharedPreferences("seekbars", 0);

        // From half height up to a tenth; y grows downward, so this moves toward the top and must
        // give a gain above zero.
        drag(view(R.id.gainseekbar), 0.5f, 0.1f);
        int gain = seekbars.getInt("gain_value", Integer.MIN_VALUE);
        assertNotEquals("gain stored", Integer.MIN_VALUE, gain);
        assertTrue("louder than the middle: " + gain, gain > 0);
        assertEquals(String.valueOf(gain), PhoneAudioManager.parameter("MANUAL_AUDIO_TX_GAIN"));

        // From 90% of the height up to 2%, near the top; the stored value must be the low-cut
        // array's last entry.
        drag(view(R.id.lcfseekbar), 0.9f, 0.02f);
        int lowCut = seekbars.getInt("lcf_value", Integer.MIN_VALUE);
        int[] lowCuts = activity.getResources().getIntArray(R.array.entries_low_cut_filters);
        assertEquals("top low-cut step", lowCuts[lowCuts.length - 1], lowCut);
        assertEquals(String.valueOf(lowCut), PhoneAudioManager.parameter("MANUAL_AUDIO_LCF"));

        // From 10% down to 98%, near the bottom, the opposite way from the low-cut bar, yet it
        // must also land on the last limiter entry.
        drag(view(R.id.lmtseekbar), 0.1f, 0.98f);
        int limiter = seekbars.getInt("lmt_value", Integer.MIN_VALUE);
        int[] limiters = activity.getResources().getIntArray(R.array.entries_limiter_values);
        assertEquals("bottom limiter step", limiters[limiters.length - 1], limiter);
        assertEquals(String.valueOf(limiter), PhoneAudioManager.parameter("MANUAL_AUDIO_LMT"));

        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // All three parameters must still read as dragged once recording has started.
        assertEquals(String.valueOf(gain), PhoneAudioManager.parameter("MANUAL_AUDIO_TX_GAIN"));
        assertEquals(String.valueOf(lowCut), PhoneAudioManager.parameter("MANUAL_AUDIO_LCF"));
        assertEquals(String.valueOf(limiter), PhoneAudioManager.parameter("MANUAL_AUDIO_LMT"));
    }

    /** A finger on the (upright) bar at one fraction of its height, moved to another and lifted. */
    private void drag(View bar, float from, float to) {
        // A bar with no height has not been laid out, and every y below would be zero.
        assertTrue(bar.getHeight() > 0);
        float x = bar.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                x, bar.getHeight() * from, 0));
        // Ten moves 20 ms apart, each a further tenth of the way; from 0.5 to 0.1 the fourth lands
        // at 0.34 of the height.
        for (int i = 1; i <= 10; i++) {
            float y = bar.getHeight() * (from + (to - from) * i / 10f);
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up comes 220 ms after the down, 20 ms after the last move, at exactly the target
        // fraction.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP,
                x, bar.getHeight() * to, 0));
        pass(100);
    }
}
