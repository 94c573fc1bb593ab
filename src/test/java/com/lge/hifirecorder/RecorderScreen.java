/*
 * Base class for the recorder tests. launch resets process-wide statics and the fake audio and
 * host state, installs Tone as the microphone, pauses the choreographer and brings HifiRecorder up
 * through Robolectric with the launcher intent. Subclasses then drive it with settle, pass and
 * waitUntil, which advance the main looper and hand queued startService calls to ServiceHost in
 * between, so the service sees them in order. Other helpers stand in for the rest of the phone:
 * the task list, the drawer, a music picker, results from opened screens, and media readers that
 * report a duration for the file being recorded.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The recorder screen as the user reaches it: the host's part (Host.user(): providers, the accepted
 * EULA, the granted permissions; Host.phone(): the phone's storage and the app's service),
 * Robolectric's AudioRecord as the microphone (a 440 Hz tone), and the launcher's intent for
 * LaunchHifiRecorder.
 */
public abstract class RecorderScreen {

    /**
     * Set by launch; every helper that uses activity or controller needs launch first.
     */
    protected ActivityController<? extends HifiRecorder> controller;
    protected HifiRecorder activity;

    /** The clock-driven choreographer and the microphone are this screen's; later tests start plain. */
    @After
    public void leaveScreen() {
        ShadowChoreographer.setPaused(false);
        ShadowAudioRecord.clearSource();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent the launcher sends for the MAIN/LAUNCHER alias. */
    protected static Intent launcherIntent() {
        String pkg = app().getPackageName();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(pkg, pkg + ".LaunchHifiRecorder"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    protected HifiRecorder launch() {
        // The intent names the alias, while the class built is HifiRecorder itself.
        return launch(HifiRecorder.class, launcherIntent());
    }

    protected HifiRecorder launch(Class<? extends HifiRecorder> cls, Intent intent) {
        // Order matters: every reset and the host, microphone and choreographer setup happen
        // before the activity is built, so its creation sees fresh state.
        ServiceRig.resetProcessState();
        resetRecorderState();
        PhoneAudioManager.reset();
        Host.user();
        // Each AudioRecord gets its own Tone at its own rate and channel count, so every recording
        // starts at phase zero.
        ShadowAudioRecord.setSourceProvider(audioRecord -> new Tone(audioRecord.getSampleRate(),
                audioRecord.getChannelCount()));
        Host.phone();
        // Frames run as the test clock advances; the recording wave animates without end, which an
        // auto-advancing choreographer would turn into an endless idle().
        ShadowChoreographer.setPaused(true);
        // setup runs create, start, post-create, resume and visible, so the screen is resumed on
        // return.
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        // Makes this activity the top of the only task for code that checks the running task list.
        onTop(activity);
        settle();
        return activity;
    }

    /** The recorder's statics as a freshly started process has them (they outlive a test here). */
    static void resetRecorderState() {
        // Statics keep their values between tests in the same process, so each one is set back by
        // hand to what this reset treats as a fresh start.
        RecorderInfo.sPresetMode = 0;
        RecorderInfo.sRecordingMode = 0;
        RecorderInfo.sServiceStatus = 0;
        RecorderInfo.sRunMode = 0;
        RecorderInfo.sIsEarphonePlugged = -1;
        RecorderInfo.sIsEarphonehasMic = -1;
        RecorderInfo.sIsUsbPlugged = -1;
        RecorderInfo.sFullPathName = null;
        RecorderInfo.sMessageFilePath = null;
        RecorderInfo.sMessageFileName = null;
        RecorderInfo.sMessageSizeLimit = -1;
        RecorderInfo.sMaxFileSize = -1;
        RecorderInfo.sbMicMainMode = true;
        RecorderInfo.sIsEverRecordingStart = false;
        com.lge.hifirecorder.utils.VRGlobals.setBatteryLevel(100);
        // the StorageManager cached from an earlier test's context lists that test's storage
        try {
            // Clears the private cached StorageManager so the next use looks it up from the new
            // test's context; a missing field fails the test instead of running on stale storage.
            java.lang.reflect.Field cached = com.lge.hifirecorder.utils.VRStorageManager.class
                    .getDeclaredField("sStorageManager");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user picks a preset in the navigation drawer. */
    protected void choosePreset(String name) {
        android.widget.ListView drawer = (android.widget.ListView) view(R.id.left_drawer);
        // Matches the drawer's items by equals against the label; the first match is clicked, and
        // 500 ms lets the switch and its posted work run.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (name.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                pass(500);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /**
     * Studio mode's way in: the Custom preset chosen in the drawer with an earphone (with microphone)
     * plugged in, on a phone with a music picker app and a media player that knows every song (60 s).
     */
    protected void launchInCustomWithEarphone() {
        // A package with that name is installed and enabled, so the recorder can find a picker to
        // start.
        PackageInfo picker = new PackageInfo();
        picker.packageName = "com.lge.music";
        picker.applicationInfo = new ApplicationInfo();
        picker.applicationInfo.packageName = picker.packageName;
        picker.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(picker);
        // Every source the media player opens reports 60000 ms, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        launch();
        choosePreset(app().getString(R.string.sp_filename_category_X07));
        PhoneAudioManager.plugHeadset(true, true);
        pass(200);
    }

    /** The music picker answers request 10003 with the chosen track, as the picker app does. */
    protected void pick(Uri track) {
        // Polls for request 10003; other started-for-result intents are used up on the way and
        // lost.
        assertTrue("picker asked", waitUntil(() -> startedForResult(10003) != null, 3000));
        assertEquals(Intent.ACTION_PICK, mStarted.getAction());
        // The track travels as the result intent's data, with RESULT_OK.
        shadowOf(activity).receiveResult(mStarted, Activity.RESULT_OK, new Intent().setData(track));
        settle();
    }

    /** What the recorder's last startedForResult(requestCode) found. */
    protected Intent mStarted;

    protected Intent startedForResult(int requestCode) {
        // Also stores the found intent, so pick and open can read it after the call.
        return mStarted = startedForResult(activity, requestCode);
    }

    /** The next screen this activity started for the request code (others, such as the guide, skipped). */
    static Intent startedForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started;
        // Each call takes one entry off the shadow's queue; when none is left the result is null.
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == requestCode) {
                return started.intent;
            }
        }
        return null;
    }

    /** The recorder's menu item opens a screen for a result (request 6), which comes to the front. */
    <T extends Activity> ActivityController<T> open(int menuItem, Class<T> screen) {
        SettingsQualityTest.frontScreen();
        assertTrue(shadowOf(activity).clickMenuItem(menuItem));
        // If no request 6 was started, startedForResult returns null and this line throws.
        assertEquals(screen.getName(), startedForResult(6).getComponent().getClassName());
        // The recorder is paused before the new screen is set up, as when one activity covers
        // another.
        controller.pause();
        // Built from the very intent the recorder started, so the screen sees the same extras.
        ActivityController<T> opened = Robolectric.buildActivity(screen, mStarted).setup();
        settle();
        return opened;
    }

    /**
     * Back from a screen the recorder opened for a result: the screen closes, the recorder receives
     * what it set and comes to the front again.
     */
    void returnFrom(ActivityController<? extends Activity> screen) {
        Activity closing = screen.get();
        // finish comes before pause, as Back does; the result code and intent are read from the
        // shadow after that.
        closing.finish();
        screen.pause();
        // The result is matched to its request through this intent, so it must be the one the
        // recorder started.
        shadowOf(activity).receiveResult(closing.getIntent(), shadowOf(closing).getResultCode(),
                shadowOf(closing).getResultIntent());
        // The recorder resumes before the closed screen is stopped and destroyed.
        controller.resume();
        screen.stop().destroy();
        settle();
        // the recorder's wave animates without end while recording
        ShadowChoreographer.setPaused(true);
    }

    /** The phone's task list: this activity is the top of the front task. */
    protected static void onTop(Activity top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(top, top.getClass());
        task.baseActivity = task.topActivity;
        // Replaces the whole task list with this single task.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /**
     * Runs what is due on the main thread and hands the app's startService calls to the service; a
     * few frames run too, since a pending layout holds back the main thread's other messages.
     */
    protected static void settle() {
        // Idle, then deliver starts, then 50 ms of clock for layout frames, then deliver any
        // starts those frames queued, then a final idle for what the service posted back.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.deliverStarts();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        ServiceHost.deliverStarts();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the test clock, running what falls due on the main thread meanwhile. */
    protected static void pass(long millis) {
        // Steps in slices of at most 20 ms, delivering service starts between them; pass(50) runs
        // 20, 20 and 10 ms.
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                    Math.min(20, end - SystemClock.uptimeMillis())));
            ServiceHost.deliverStarts();
        }
    }

    /**
     * Runs the main thread on the test clock while background work (recorder, stop task) goes on in
     * real time, until the condition holds or the timeout has passed on both clocks.
     */
    protected static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // The loop runs while either deadline remains, so a 3000 ms wait lasts at least 3 s of
        // wall time and 3 s of test clock unless the condition holds sooner.
        long realEnd = System.nanoTime() + timeoutMillis * 1000000L;
        long clockEnd = SystemClock.uptimeMillis() + timeoutMillis;
        while (System.nanoTime() < realEnd || SystemClock.uptimeMillis() < clockEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            ServiceHost.deliverStarts();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time; without it the test clock would
                // run ahead of them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure and restores the interrupt flag.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after both deadlines, so a condition that became true in the final step
        // still counts.
        return condition.getAsBoolean();
    }

    /**
     * The phone's media readers (MediaMetadataRetriever, MediaExtractor) report this duration and one
     * audio track for the file the service is recording to; Robolectric's readers know only what
     * they are told.
     */
    protected static String readsDuration(long durationMs) {
        // The path comes from the service, so a recording must be under way; the same DataSource
        // key then serves both readers.
        String path = com.lge.hifirecorder.utils.IVRRecordServiceUtils.getFullPathName();
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // The mime type follows the extension, with AAC for anything else; a .m4a file gets AAC.
        String mime = path.endsWith(".amr") ? MediaFormat.MIMETYPE_AUDIO_AMR_NB
                : path.endsWith(".wav") ? MediaFormat.MIMETYPE_AUDIO_RAW
                : path.endsWith(".flac") ? MediaFormat.MIMETYPE_AUDIO_FLAC : MediaFormat.MIMETYPE_AUDIO_AAC;
        // 44.1 kHz mono, with the duration in microseconds: 2000 ms becomes 2000000.
        MediaFormat format = MediaFormat.createAudioFormat(mime, 44100, 1);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        // One track whose sample data is 4096 zero bytes.
        ShadowMediaExtractor.addTrack(source, format, new byte[4096]);
        return path;
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void tap(int id) {
        view(id).performClick();
        settle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A 440 Hz tone at half scale, 16-bit PCM, for every read the recorder makes. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int mRate;
        private final int mChannels;
        /**
         * Counts samples across all channels; dividing by the channel count gives every channel of
         * a frame the same value.
         */
        private long mSample = 0;

        Tone(int rate, int channels) {
            // A rate or channel count of zero or less falls back to 44100 and mono.
            mRate = rate > 0 ? rate : 44100;
            mChannels = channels > 0 ? channels : 1;
        }

        short next() {
            // In stereo, samples 0 and 1 are frame 0 and samples 2 and 3 are frame 1, so left and
            // right match.
            long frame = (mSample++) / mChannels;
            // Peak 16000, about half of 32767; at 44100 Hz one period spans about 100 frames.
            return (short) (16000 * Math.sin(2 * Math.PI * 440 * frame / mRate));
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++) {
                audioData[offsetInShorts + i] = next();
            }
            // Always fills and reports the whole request, blocking or not.
            return sizeInShorts;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes,
                boolean isBlocking) {
            // Little-endian, low byte first; the loop stops before an odd last byte.
            for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                short s = next();
                audioData[offsetInBytes + i] = (byte) s;
                audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
            }
            return sizeInBytes;
        }

        @Override
        public int readInFloatArray(float[] audioData, int offsetInFloats, int sizeInFloats,
                boolean isBlocking) {
            for (int i = 0; i < sizeInFloats; i++) {
                // Scaled by 32768, so a peak of 16000 becomes about 0.488.
                audioData[offsetInFloats + i] = next() / 32768f;
            }
            return sizeInFloats;
        }
    }
}
