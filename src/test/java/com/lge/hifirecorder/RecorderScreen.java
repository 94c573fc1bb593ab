package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The recorder screen as the user reaches it: the host's part (Host.user(): providers, the accepted
 * EULA, the granted permissions; ServiceHost: the app's service), Robolectric's AudioRecord as the
 * microphone (a 440 Hz tone), and the launcher's intent for LaunchHifiRecorder.
 */
@Config(shadows = PhoneAudioManager.class)
public abstract class RecorderScreen {

    protected ActivityController<? extends HifiRecorder> controller;
    protected HifiRecorder activity;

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
        return launch(HifiRecorder.class, launcherIntent());
    }

    protected HifiRecorder launch(Class<? extends HifiRecorder> cls, Intent intent) {
        // Activities get their own display-bound context, as on a phone (Activity.getDisplay()).
        System.setProperty("robolectric.createActivityContexts", "true");
        ServiceRig.resetProcessState();
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        Host.user();
        ServiceRig.addPhoneStorage();
        // The app's own provider is created at process start on the main thread, as on a phone.
        Robolectric.setupContentProvider(com.lge.hifirecorder.bookmarkdb.BookmarkProvider.class,
                "com.lge.hifirecorder");
        ShadowAudioRecord.setSourceProvider(audioRecord -> new Tone(audioRecord.getSampleRate(),
                audioRecord.getChannelCount()));
        ServiceHost.install();
        // Frames run as the test clock advances; the recording wave animates without end, which an
        // auto-advancing choreographer would turn into an endless idle().
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs what is due on the main thread and hands the app's startService calls to the service. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.deliverStarts();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass (recorder threads run) while the main thread keeps working. */
    protected static void pass(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        waitUntil(() -> SystemClock.uptimeMillis() >= end, millis + 1000);
    }

    protected static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            ServiceHost.deliverStarts();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The phone's metadata reader (MediaMetadataRetriever) reports this duration for the file the
     * service is recording to; Robolectric's reader knows only what it is told.
     */
    protected static String readsDuration(long durationMs) {
        String path = com.lge.hifirecorder.utils.IVRRecordServiceUtils.getFullPathName();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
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
        private long mSample = 0;

        Tone(int rate, int channels) {
            mRate = rate > 0 ? rate : 44100;
            mChannels = channels > 0 ? channels : 1;
        }

        private short next() {
            long frame = (mSample++) / mChannels;
            return (short) (16000 * Math.sin(2 * Math.PI * 440 * frame / mRate));
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++) {
                audioData[offsetInShorts + i] = next();
            }
            return sizeInShorts;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes,
                boolean isBlocking) {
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
                audioData[offsetInFloats + i] = next() / 32768f;
            }
            return sizeInFloats;
        }
    }
}
