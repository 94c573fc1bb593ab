/*
 * Hooks every AudioTrack write through Robolectric's shadow and counts bytes written to tracks
 * opened after the plug flag is set. Tracks that wrote before it are remembered by identity and
 * ignored afterwards, and buffers that are all zero are skipped as silence. The flag is set before
 * the plug call so a track opened by the plug is not taken as an old one. The listener is
 * registered globally, so it is removed after each test.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Plugging a headset into the phone while the Concert recorder is idle starts monitoring: the
 * microphone is heard in the headset before any recording.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderMonitorTest extends RecorderScreen {

    private final AtomicLong mHeard = new AtomicLong();
    /**
     * Keyed by identity, so tracks are compared by reference and never by equals.
     */
    private final Set<AudioTrack> mPlaying = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<>()));
    /**
     * Read inside the listener, which may be called off the test thread; volatile makes the write
     * visible there.
     */
    private volatile boolean mPlugged;
    /** What reaches the headset: sound on an output opened once the headset is in. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mHeadset = (track, data, format) -> {
        if (!mPlugged) {
            mPlaying.add(track);
            return;
        }
        if (mPlaying.contains(track)) {
            return;
        }
        // One non-zero byte counts the whole buffer; a buffer of zeros adds nothing.
        for (byte b : data) {
            if (b != 0) {
                mHeard.addAndGet(data.length);
                return;
            }
        }
    };

    @After
    public void unplug() {
        ShadowAudioTrack.removeAudioDataListener(mHeadset);
    }

    @Test
    public void headsetPlugStartsMonitoring() {
        launch();
        choosePreset(activity.getString(R.string.sp_recording_mode_concert));
        ShadowAudioTrack.addAudioDataListener(mHeadset);
        pass(500);

        mPlugged = true;
        PhoneAudioManager.plugHeadset(true, true);
        settle();
        assertEquals(1, RecorderInfo.sIsEarphonePlugged);
        assertTrue("the microphone is heard in the headset", waitUntil(() -> mHeard.get() > 0, 5000));
        assertEquals("not recording", 2, RecorderInfo.sServiceStatus);
    }
}
