/*
 * Plays countdown timer beeps from a SoundPool and keeps a process-wide count of audio focus
 * requests. init creates the pool and starts a background thread that loads the last-tick sound,
 * and also the per-second sound when the timer is 10 s; load-complete callbacks are posted to the
 * main looper. playTimerSound chooses a sample from the remaining time and stays silent in silent
 * or vibrate ringer mode. A sample played before it has loaded is remembered and played when its
 * load completes. unloadSoundFile releases the pool and has to follow init.
 */
package com.lge.hifirecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.lge.utils.VRLog;

import java.io.File;

public class VRAudioUtils {
    private static final String TAG = "VRAudioUtils";
    private static final int SECONDS_10S = 10;
    private static final int SECONDS_3S = 3;
    /**
     * A relative path, so File resolves it against the process working directory; a missing file
     * is skipped and leaves sample id 0.
     */
    private static final String SOUND_RESOURCE_PATH = "product/media/audio/ui/";
    private static final String TIMER_1SEC = SOUND_RESOURCE_PATH + "cam_timer_1sec.ogg";
    private static final String TIMER_LAST = SOUND_RESOURCE_PATH + "cam_timer_last.ogg";
    /**
     * Net count of focus requests across all instances: incremented per request, decremented per
     * abandon, and clamped at zero.
     */
    public static int sRequestAudioFocusCount = 0;

    private Context context;
    private AudioManager mAudioManager = null;
    private Thread mSoundLoadThread = null;
    private SoundPool mSound_pool = null;
    /**
     * Sample ids from SoundPool.load, 0 when nothing was loaded; they are written on the loader
     * thread and read by playTimerSound.
     */
    public int mSound_Timer1sec = 0;
    public int mSound_TimerLast = 0;
    Handler mCbHandler = null;
    /**
     * Id of the last sample whose play returned 0; it is played once its load completes, and reset
     * to 0 after every load callback.
     */
    private int mSoundId_beforeLoaded = 0;
    private int mAudioMode = 2;

    public VRAudioUtils(Activity activity) {
        context = activity;
        // Load callbacks are posted through this handler, so onSoundLoadingDone runs on the main
        // thread.
        mCbHandler = new Handler(context.getMainLooper());
    }

    public void init(int timervalue) {
        // Stream type 7: system enforced stream
        mSound_pool = new SoundPool(4, 7, 0);
        // The listener is set before loading starts so that no completion is missed.
        mSound_pool.setOnLoadCompleteListener(loadCompleteListener);
        loadSound(timervalue);
    }

    private void loadSound(final int timervalue) {
        // Joins any earlier loader first, so two loaders never write the sample ids at the same
        // time.
        waitSoundLoadThreadDone();

        mSoundLoadThread = new Thread(new Runnable() {
            public void run() {
                loadingSource(timervalue);
            }
        });

        mSoundLoadThread.start();
    }

    private void loadingSource(int timervalue) {
        VRLog.d(TAG, "Sound Load - START : [loadingSource] timervalue:" + timervalue);

        // Only a 10 s timer loads the per-second tick; any other value leaves mSound_Timer1sec as
        // it was, 0 on a new instance.
        if (timervalue == SECONDS_10S) {
            mSound_Timer1sec = loadSoundToEnforcedPool(TIMER_1SEC);
        }
        mSound_TimerLast = loadSoundToEnforcedPool(TIMER_LAST);
    }

    private void soundLoadingDone(final int sampleId) {
        if (mCbHandler == null)
            return;

        mCbHandler.post(new Runnable() {
            @Override
            public void run() {
                onSoundLoadingDone(sampleId);
            }
        });
    }

    private int loadSoundToEnforcedPool(String file) {
        int id = 0;

        if (mSound_pool != null) {
            File f = new File(file);
            if (f.exists()) {
                id = mSound_pool.load(file, 1);
            }
        }
        return id;
    }

    /**
     * Both calls pass a null listener. Example: two requests then three abandons take the count 1,
     * 2, 1, 0, 0; the system abandon is still made on every off call, whatever the count.
     */
    public static void setAudioFocus(Context context, boolean on) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            // Request audio focus for playback
            VRLog.i(TAG, "++ Get audiofocus");
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            sRequestAudioFocusCount++;
        } else {
            // Abandon audio focus
            VRLog.d(TAG, "-- Abandon audioFocus");
            am.abandonAudioFocus(null);
            sRequestAudioFocusCount--;
            if (sRequestAudioFocusCount < 0)
                sRequestAudioFocusCount = 0;
        }
    }

    public void playTimerSound(int time) {
        VRLog.i(TAG, "playTimerSound : time = " + time);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioMode = mAudioManager.getRingerMode();
        if ((mAudioMode == AudioManager.RINGER_MODE_SILENT)
                || mAudioMode == AudioManager.RINGER_MODE_VIBRATE) {
            // do nothing
        } else {
            // Example: time 3 or less plays the last-tick sample; time 4 or more plays the
            // per-second sample, which stays 0 unless init received 10.
            if (time <= SECONDS_3S) {
                soundPlay(mSound_TimerLast);
            } else {
                soundPlay(mSound_Timer1sec);
            }
        }
    }

    private void soundPlay(int soundSource) {
        VRLog.i(TAG, "mSound_pool.play :" + soundSource);

        if (mSound_pool != null) {
            // Full volume on both channels, priority 0, no loop, normal rate; play returns 0 while
            // the sample is not ready or its id is 0.
            int result = mSound_pool.play(soundSource, 1, 1, 0, 0, 1);
            if (result == 0) {
                VRLog.i(TAG, "mSound_pool.play : result == 0::soundSource" + soundSource);
                mSoundId_beforeLoaded = soundSource;
            }
        }
    }

    /**
     * Must follow init, once per init; nulling the pool turns later plays and pending load
     * callbacks into no-ops.
     */
    public void unloadSoundFile() {
        mSound_pool.setOnLoadCompleteListener(null);
        mSound_pool.release();
        mSound_pool = null;
    }

    private final SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
            VRLog.i(TAG, "onLoadComplete() id:" + sampleId + ",status:" + status);
            soundLoadingDone(sampleId);
        }
    };

    /**
     * Plays the sample only if it is the one that failed to play; any load completion clears the
     * pending id. Example: play of 2 fails, then load of 1 completes, so 2 is not replayed.
     */
    private void onSoundLoadingDone(int sampleId) {
        if (mSound_pool == null) {
            return;
        }

        if (mSoundId_beforeLoaded == sampleId) {
            mSound_pool.play(sampleId, 1, 1, 0, 0, 1);
        }

        mSoundId_beforeLoaded = 0;
    }

    /**
     * Blocks the caller until the loader ends; if interrupted, the old thread reference is kept.
     */
    private void waitSoundLoadThreadDone() {
        try {
            if (mSoundLoadThread != null && mSoundLoadThread.isAlive()) {
                VRLog.d(TAG, String.format("Wait for sound loader."));
                mSoundLoadThread.join();
                mSoundLoadThread = null;
                VRLog.d(TAG, String.format("Wait for sound loader."));
            }
        } catch (InterruptedException e) {
            VRLog.e(TAG, String.format("Failed to join sound_pool load thread!"));
            e.printStackTrace();
        }
    }
}
