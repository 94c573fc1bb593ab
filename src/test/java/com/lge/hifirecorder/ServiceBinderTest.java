/*
 * Drives VRService only through the IVRService binder from ServiceRig, with a fresh rig before
 * each test and its statics reset afterwards. The first test steps the main looper's clock to show
 * that recording time grows only while recording: 2 s, then a 5 s pause that adds nothing, then 1
 * s more gives 3000. It then plays the saved take against a 3000 ms duration fed to
 * ShadowMediaPlayer. The second test shows that pause, seek, play and reset from idle all leave
 * the service at status 2.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A client drives recording and playback through the IVRService binder. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {

    private ServiceRig mRig;

    @Before
    public void setUp() {
        mRig = new ServiceRig();
    }

    @After
    public void tearDown() {
        mRig.destroy();
    }

    @Test
    public void recordPauseResumeStopThenPlaySeekPauseStop() throws Exception {
        IVRService svc = mRig.recorder();
        assertEquals(2, svc.getServiceStatus());

        // Enter mode 1, with 3000 ms registered as the take's metadata duration; the rig asserts
        // record answered 3.
        String path = mRig.record(svc, 1, 3000);
        assertTrue(path, new File(path).getParentFile().isDirectory());
        // The assertion expects exactly 2000 after idleFor(2 s), so recording time follows the
        // looper's simulated clock, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, svc.getRecordingTime());
        assertEquals(5, svc.pause());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2000, svc.getRecordingTime());
        assertEquals(3, svc.record(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3000, svc.getRecordingTime());

        assertEquals(7, svc.stop(0));
        // stop answers 7 at once but saving continues in the background, so the file and media row
        // are checked only after status 2.
        ServiceRig.awaitStatus(2);
        assertTrue(new File(path).isFile());
        assertTrue(mRig.inMediaStore(path));
        assertEquals(path, svc.getFullPathName());

        // Every data source reports 3000 ms, so seek(50) should land at 50% of 3000 = 1500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals(4, svc.play(path, 0));
        assertEquals(3000, svc.duration());
        assertTrue(svc.seek(50));
        // The seek takes effect only once the main looper runs its queued messages.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, svc.position());
        assertEquals(50.0, svc.positionPercent(), 0.01);
        assertEquals(6, svc.pause());
        // 101 is past 100 percent and is refused.
        assertFalse(svc.seek(101));
        assertEquals(4, svc.play(path, 0));
        // Stopping playback returns 2 straight away, without the wait a recording stop needs, and
        // the duration then reads 0.
        assertEquals(2, svc.stop(0));
        assertEquals(0, svc.duration());
    }

    @Test
    public void commandsOutOfStateAreRefused() throws Exception {
        IVRService svc = mRig.recorder();
        assertEquals(2, svc.pause());
        assertFalse(svc.seek(10));
        // play needs a file that exists: error 1003 (file not found), back to idle
        assertEquals(2, svc.play("/nonexistent/x.m4a", 0));
        assertEquals(1003, svc.getLastError());
        assertEquals(2, svc.reset());
        assertNull(svc.getFullPathName());
    }
}
