/*
 * Drives the recording service directly, with no screen, and checks how it reacts to a phone call,
 * low battery, unmounted storage, a size limit and lost audio focus. A fresh ServiceRig is created
 * before each test and destroyed after it. recorder() gives the IVRService the test drives, record
 * starts a take and returns its path, and awaitStatus blocks until the service reaches a status.
 * Each test records or plays, lets simulated time pass on the main looper and injects one event
 * through a shadow or the storage listeners. It then checks the status, the latest toast and
 * whether the file reached the media store.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.IStorageEventListener;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** System events stop or pause the service's recording or playback. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    /**
     * Owns the application and the service for one test; tearDown releases it through destroy.
     */
    private ServiceRig mRig;
    private IVRService mSvc;

    @Before
    public void setUp() {
        mRig = new ServiceRig();
        mSvc = mRig.recorder();
    }

    @After
    public void tearDown() {
        mRig.destroy();
    }

    @Test
    public void callOffHookWhileRecordingSavesTheRecording() throws Exception {
        String path = mRig.record(mSvc, 1, 2000);
        // Two seconds of simulated time, so the take has content before the event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        TelephonyManager tm = (TelephonyManager) mRig.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state to off-hook notifies the phone-state listeners; the service must
        // then stop with status 2 and save the take.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ServiceRig.awaitStatus(2);

        assertTrue(new File(path).isFile());
        assertTrue(mRig.inMediaStore(path));
    }

    @Test
    public void lowBatteryWhileRecordingWarnsThenSavesTheRecording() throws Exception {
        String path = mRig.record(mSvc, 1, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A battery broadcast carrying only level 5 is enough to bring up the low-battery toast.
        mRig.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mRig.app.getString(R.string.sp_cannot_record_battery_low_NORMAL),
                ShadowToast.getTextOfLatestToast());
        // The warning comes first and recording goes on at status 3; the stop to status 2 follows
        // after one more second of looper time.
        assertEquals(3, mSvc.getServiceStatus());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServiceRig.awaitStatus(2);
        assertTrue(mRig.inMediaStore(path));
    }

    @Test
    public void storageUnmountedWhileRecordingStopsIt() throws Exception {
        String path = mRig.record(mSvc, 1, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // what the storage service tells each registered listener
        StorageManager sm = VRStorageManager.getStorageManager();
        // Works on a copy of the storage manager's private mDelegates list, so a listener that
        // unregisters during the call doesn't disturb the loop.
        List<IStorageEventListener> listeners = new ArrayList<>(ReflectionHelpers.getField(sm, "mDelegates"));
        for (IStorageEventListener listener : listeners) {
            // Each listener is told that the external storage root went from mounted to unmounted.
            listener.onStorageStateChanged(VRConfig.EXTERNAL_STORAGE_ROOTDIR, Environment.MEDIA_MOUNTED,
                    Environment.MEDIA_UNMOUNTED);
        }
        ServiceRig.awaitStatus(2);

        assertEquals(mRig.app.getString(R.string.sp_message_sdcard_unmounted_NORMAL),
                ShadowToast.getTextOfLatestToast());
        // stopped for lost storage: the file is kept but not put in the media store
        assertTrue(new File(path).isFile());
        assertFalse(mRig.inMediaStore(path));
    }

    @Test
    public void attachmentSizeLimitReachedSavesTheRecording() throws Exception {
        // an MMS attachment of at most 16 KB
        assertTrue(mSvc.setMaxBytesFromAttach(16 * 1024));
        // With the attachment limit set, record's second argument 4 gives a path ending in .amr,
        // as the next line checks.
        String path = mRig.record(mSvc, 4, 10000);
        assertTrue(path, path.endsWith(".amr"));

        // getRemainingTime is used in milliseconds here; one extra second makes sure the size
        // limit has been passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mSvc.getRemainingTime() + 1000));
        ServiceRig.awaitStatus(2);
        assertTrue(mRig.inMediaStore(path));
        // The saved file may not exceed the 16384-byte limit.
        assertTrue(new File(path).length() <= 16 * 1024);
    }

    @Test
    public void audioFocusLostWhilePlayingPausesPlayback() throws Exception {
        // Sixteen bytes are enough for the file to exist; the media-info provider below supplies
        // the duration.
        File file = new File(mRig.app.getFilesDir(), "take.m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        // Every data source reports a 4000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Playing from position 0 must return status 4.
        assertEquals(4, mSvc.play(file.getPath(), 0));

        AudioManager am = (AudioManager) mRig.app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener of the latest focus request directly, the way the audio service would
        // report a permanent loss.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idle();
        // Status 6 after the loss; the gain below must leave it unchanged.
        assertEquals(6, mSvc.getServiceStatus());

        // regaining focus does not resume on its own
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, mSvc.getServiceStatus());
    }
}
