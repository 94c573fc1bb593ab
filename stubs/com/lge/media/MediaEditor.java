/*
 * Stand-in for the vendor framework class com.lge.media.MediaEditor, the shared audio editor used
 * by the studio editor (voice take mixed with a background track), the trimmer and the studio-mode
 * background-track player. Files are decoded with PcmReader (WAV/FLAC in plain Java, others via
 * MediaExtractor/MediaCodec), mixed and trimmed as float PCM, written with PcmWriter and played
 * through AudioTrack. Callbacks arrive on the main thread.
 *
 * Info codes: 102 save done (extra 0, or -1140 when the output could not be written),
 * 201 player started, 202 playback ended, 203 player status (extra 1001 running, 1002 paused or
 * stopped), 204 playback time (extra ms), 205 seek done (extra ms), 207 save cancelled,
 * 208 rendering start (extra SystemClock.elapsedRealtime() ms of the first rendered sample).
 */
package com.lge.media;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaEditor {
    public interface OnInfoListener {
        void onInfo(MediaEditor editor, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaEditor editor, int what, int extra);
    }

    private static final String TAG = "MediaEditor";

    private static final int INFO_SAVE_DONE = 102;
    private static final int INFO_PLAYER_START = 201;
    private static final int INFO_PLAYER_END = 202;
    private static final int INFO_PLAYER_STATUS = 203;
    private static final int INFO_PLAYER_TIME = 204;
    private static final int INFO_SEEK_DONE = 205;
    private static final int INFO_CANCELLED = 207;
    private static final int INFO_RENDERING_START = 208;
    private static final int STATUS_RUNNING = 1001;
    private static final int STATUS_PAUSED = 1002;
    private static final int ERROR_WRITER = -1140;
    private static final int ERROR_UNKNOWN = 1;

    private static final int CHUNK = 2048;
    /** How far playback may be written ahead of the clock. */
    private static final int LEAD_MS = 200;

    private static MediaEditor sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;

    private PcmReader mInput;
    private final ArrayList<PcmReader> mItems = new ArrayList<>();
    private PcmReader mBgm;
    private volatile int mBgmSyncMs;
    private volatile float mVoiceGain = 1f;
    private volatile float mBgmGain = 1f;
    private volatile float mMasterGain = 1f;

    private String mOutputPath;
    private int mOutFormat;
    private int mOutEncoder;
    private int mOutBitRate;
    private int mOutRate;
    private int mOutChannels;
    private int mTrimStartMs;
    private int mTrimEndMs;

    private volatile int mPositionMs;
    private Player mPlayer;
    private Saver mSaver;

    private MediaEditor() {
        clear();
    }

    public static synchronized MediaEditor getInstance() {
        if (sInstance == null) {
            sInstance = new MediaEditor();
        }
        return sInstance;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    // ---- inputs ---------------------------------------------------------------------------

    /** Opens the recording to edit; a negative result means it could not be read. */
    public int setInputItem(String path) {
        try {
            mInput = PcmReader.probe(path);
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setInputItem " + path + ": " + e);
            mInput = null;
            return -1;
        }
    }

    /** Duration of the input in ms. */
    public int getTotalTime() {
        return mInput == null ? 0 : (int) mInput.durationMs();
    }

    /** Puts the clip on the timeline and returns its item id (-1 if it cannot be read). */
    public int addItem(String path) {
        try {
            PcmReader item = (mInput != null && path.equals(mInput.mPath)) ? mInput : PcmReader.probe(path);
            mItems.add(item);
            return mItems.size() - 1;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "addItem " + path + ": " + e);
            return -1;
        }
    }

    /** Duration in ms of an item; for an unknown id that of the background track (or the input). */
    public int getDuration(int itemId) {
        PcmReader r = (itemId >= 0 && itemId < mItems.size()) ? mItems.get(itemId)
                : mBgm != null ? mBgm : mInput;
        return r == null ? 0 : (int) r.durationMs();
    }

    /** The background track, mixed under the voice (or played alone when there is no voice). */
    public int setBGM(String path) {
        try {
            mBgm = PcmReader.probe(path);
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setBGM " + path + ": " + e);
            mBgm = null;
            return -1;
        }
    }

    /** Voice time t is mixed with background-track time t + ms. */
    public void setBGMSync(int ms) {
        mBgmSyncMs = ms;
    }

    /** Gains in tenths of a dB. */
    public void setControlAudioVolume(int voice, int bgm, int master) {
        mVoiceGain = gain(voice);
        mBgmGain = gain(bgm);
        mMasterGain = gain(master);
    }

    private static float gain(int tenthsOfDb) {
        return (float) Math.pow(10, tenthsOfDb / 200.0);
    }

    // ---- output ---------------------------------------------------------------------------

    public void setOutputFile(String path) {
        mOutputPath = path;
    }

    /** MediaRecorder.OutputFormat ids; without it the output follows the file extension. */
    public void setOutputFormat(int format) {
        mOutFormat = format;
    }

    public void setOutputAudioEncoder(int encoder) {
        mOutEncoder = encoder;
    }

    public void setOutputAudioBitrate(int bitRate) {
        mOutBitRate = bitRate;
    }

    public void setOutputAudioSamplerate(int rate) {
        mOutRate = rate;
    }

    /** 0 keeps the input's channel count. */
    public void setOutputAudioChannels(int channels) {
        mOutChannels = channels;
    }

    /** Keeps [startMs, endMs] of the item, the end millisecond included. */
    public void setTrim(int itemId, int startMs, int endMs) {
        mTrimStartMs = Math.max(0, startMs);
        mTrimEndMs = endMs;
    }

    /** Renders the trimmed (and mixed) result to the output file in the background; ends with info 102. */
    public void save() {
        PcmReader voice = voice();
        if (mOutputPath == null || voice == null) {
            Log.e(TAG, "save without " + (voice == null ? "input" : "output file"));
            postError(ERROR_UNKNOWN, -1);
            return;
        }
        int kind = mOutFormat >= 0 ? PcmWriter.kindFor(mOutFormat, mOutEncoder)
                : PcmWriter.kindForPath(mOutputPath, voice.mMime);
        boolean compressed = !"audio/raw".equals(voice.mMime) && !"audio/flac".equals(voice.mMime);
        Saver saver = new Saver(voice, kind, mOutBitRate > 0 ? mOutBitRate : compressed ? voice.mBitRate : 0);
        synchronized (this) {
            mSaver = saver;
        }
        saver.start();
    }

    /** Aborts a running save; its partial output is deleted and info 207 follows. */
    public void cancel() {
        Saver s;
        synchronized (this) {
            s = mSaver;
        }
        if (s != null) {
            s.mCancelled = true;
        }
    }

    // ---- playback -------------------------------------------------------------------------

    public void play() {
        synchronized (this) {
            if (mPlayer != null) {
                return;
            }
            if (voice() == null && mBgm == null) {
                Log.w(TAG, "play without input");
                return;
            }
            mPlayer = new Player();
            mPlayer.start();
        }
        postInfo(INFO_PLAYER_START, 0);
        postInfo(INFO_PLAYER_STATUS, STATUS_RUNNING);
    }

    public void pause() {
        if (stopPlayer()) {
            postInfo(INFO_PLAYER_STATUS, STATUS_PAUSED);
        }
    }

    public void stop() {
        boolean wasPlaying = stopPlayer();
        mPositionMs = 0;
        if (wasPlaying) {
            postInfo(INFO_PLAYER_STATUS, STATUS_PAUSED);
        }
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null;
    }

    public void seek(int ms) {
        PcmReader r = voice() != null ? voice() : mBgm;
        int pos = Math.max(0, Math.min(ms, r == null ? 0 : (int) r.durationMs()));
        mPositionMs = pos;
        synchronized (this) {
            if (mPlayer != null) {
                mPlayer.mSeekMs = pos;
            }
        }
        postInfo(INFO_SEEK_DONE, pos);
    }

    /** Seeks to ms (PCM has a sync point at every sample). */
    public void seekIDROnly(int ms) {
        seek(ms);
    }

    // ---- life cycle -----------------------------------------------------------------------

    /** Drops input, items, background track, output and trim settings; stops playback and saving. */
    public void reset() {
        stopPlayer();
        Saver s;
        synchronized (this) {
            s = mSaver;
            mSaver = null;
        }
        if (s != null) {
            s.mSilent = true;
            s.mCancelled = true;
        }
        clear();
    }

    public void release() {
        reset();
        mInfoListener = null;
        mErrorListener = null;
        synchronized (MediaEditor.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void clear() {
        mInput = null;
        mItems.clear();
        mBgm = null;
        mBgmSyncMs = 0;
        mVoiceGain = 1f;
        mBgmGain = 1f;
        mMasterGain = 1f;
        mOutputPath = null;
        mOutFormat = -1;
        mOutEncoder = -1;
        mOutBitRate = 0;
        mOutRate = 0;
        mOutChannels = 0;
        mTrimStartMs = 0;
        mTrimEndMs = -1;
        mPositionMs = 0;
    }

    // ---- internals ------------------------------------------------------------------------

    /** The voice: the first timeline item, else the input. */
    private PcmReader voice() {
        return !mItems.isEmpty() ? mItems.get(0) : mInput;
    }

    /** Stops the player thread, keeping the position; true if it was playing. */
    private boolean stopPlayer() {
        Player p;
        synchronized (this) {
            p = mPlayer;
            mPlayer = null;
        }
        if (p == null) {
            return false;
        }
        p.mQuit = true;
        try {
            p.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void postInfo(final int what, final int extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInfoListener l = mInfoListener;
                if (l != null) {
                    l.onInfo(MediaEditor.this, what, extra);
                }
            }
        });
    }

    private void postError(final int what, final int extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener l = mErrorListener;
                if (l != null) {
                    l.onError(MediaEditor.this, what, extra);
                }
            }
        });
    }

    /**
     * The voice from fromMs to endMs (inclusive, -1 = its end) mixed with the background track,
     * or the background track alone when there is no voice, at the given rate and channels.
     */
    private PcmReader openMix(PcmReader voiceInfo, PcmReader bgmInfo, int syncMs, int fromMs, int endMs,
            int rate, int channels) throws IOException {
        PcmReader voice = null;
        PcmReader bgm = null;
        try {
            long lead = 0;
            if (voiceInfo != null) {
                voice = PcmReader.convert(PcmReader.open(voiceInfo.mPath), rate, channels);
                voice.skip((long) fromMs * rate / 1000);
            }
            if (bgmInfo != null) {
                bgm = PcmReader.convert(PcmReader.open(bgmInfo.mPath), rate, channels);
                long bgmStart = (long) (voice != null ? fromMs + syncMs : fromMs) * rate / 1000;
                if (bgmStart >= 0) {
                    bgm.skip(bgmStart);
                } else {
                    lead = -bgmStart;
                }
            }
            long frames = endMs < 0 ? -1 : Math.max(0, ((long) endMs + 1) * rate / 1000 - (long) fromMs * rate / 1000);
            return new Mix(voice, bgm, lead, frames, rate, channels);
        } catch (IOException | RuntimeException e) {
            if (voice != null) {
                voice.close();
            }
            if (bgm != null) {
                bgm.close();
            }
            throw e;
        }
    }

    private final class Mix extends PcmReader {
        private final PcmReader mVoice;
        private final PcmReader mBgmSrc;
        private long mLead;
        private long mRemaining;
        private boolean mBgmEnd;
        private final float[] mBgmBuf;
        private final float[] mTmp;

        Mix(PcmReader voice, PcmReader bgm, long lead, long frames, int rate, int channels) {
            mVoice = voice;
            mBgmSrc = bgm;
            mLead = lead;
            mRemaining = frames;
            mRate = rate;
            mChannels = channels;
            mBgmBuf = new float[CHUNK * channels];
            mTmp = new float[CHUNK * channels];
        }

        @Override
        int read(float[] buf, int maxFrames) throws IOException {
            int want = (int) Math.min(Math.min(maxFrames, CHUNK), mRemaining < 0 ? CHUNK : mRemaining);
            if (want <= 0) {
                return 0;
            }
            int n = mVoice != null ? mVoice.read(buf, want) : want;
            if (n <= 0) {
                return 0;
            }
            int ch = mChannels;
            float voiceGain = mVoice != null ? mVoiceGain : 0f;
            float bgmGain = mBgmGain;
            float master = mMasterGain;
            if (mBgmSrc != null) {
                int got = fillBgm(n);
                if (mVoice == null) {
                    n = got;
                    Arrays.fill(buf, 0, n * ch, 0f);
                }
            }
            for (int i = 0; i < n * ch; i++) {
                float v = buf[i] * voiceGain;
                if (mBgmSrc != null) {
                    v += mBgmBuf[i] * bgmGain;
                }
                v *= master;
                buf[i] = v > 1f ? 1f : v < -1f ? -1f : v;
            }
            if (mRemaining > 0) {
                mRemaining -= n;
            }
            return n;
        }

        /** Fills mBgmBuf with n frames (lead silence, track, silence after its end); returns the frames before its end. */
        private int fillBgm(int n) throws IOException {
            int ch = mChannels;
            int got = 0;
            if (mLead > 0) {
                got = (int) Math.min(mLead, n);
                Arrays.fill(mBgmBuf, 0, got * ch, 0f);
                mLead -= got;
            }
            while (got < n && !mBgmEnd) {
                int k = mBgmSrc.read(mTmp, n - got);
                if (k <= 0) {
                    mBgmEnd = true;
                    break;
                }
                System.arraycopy(mTmp, 0, mBgmBuf, got * ch, k * ch);
                got += k;
            }
            Arrays.fill(mBgmBuf, got * ch, n * ch, 0f);
            return got;
        }

        @Override
        void close() {
            if (mVoice != null) {
                mVoice.close();
            }
            if (mBgmSrc != null) {
                mBgmSrc.close();
            }
        }
    }

    /** Plays the mix (or the background track alone) from the current position. */
    private final class Player extends Thread {
        volatile boolean mQuit;
        volatile int mSeekMs = -1;
        private final PcmReader mVoiceInfo = voice();
        private final PcmReader mBgmInfo = mBgm;
        private final int mSyncMs = mBgmSyncMs;

        Player() {
            super("MediaEditor-play");
        }

        @Override
        public void run() {
            PcmReader first = mVoiceInfo != null ? mVoiceInfo : mBgmInfo;
            int rate = first.mRate;
            int ch = Math.min(2, first.mChannels);
            PcmReader mix = null;
            AudioTrack track = null;
            boolean ended = false;
            try {
                int from = mPositionMs;
                mix = openMix(mVoiceInfo, mBgmInfo, mSyncMs, from, -1, rate, ch);
                int mask = ch == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                        .setAudioFormat(new AudioFormat.Builder().setSampleRate(rate).setChannelMask(mask)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                        .setBufferSizeInBytes(Math.max(AudioTrack.getMinBufferSize(rate, mask,
                                AudioFormat.ENCODING_PCM_16BIT), rate / 5 * ch * 2))
                        .build();
                track.play();
                float[] buf = new float[CHUNK * ch];
                byte[] pcm = new byte[CHUNK * ch * 2];
                long clock0 = -1;
                long played = 0;
                int reported = -1;
                while (!mQuit) {
                    int seek = mSeekMs;
                    if (seek >= 0) {
                        mSeekMs = -1;
                        mix.close();
                        mix = null;
                        mix = openMix(mVoiceInfo, mBgmInfo, mSyncMs, seek, -1, rate, ch);
                        from = seek;
                        played = 0;
                        clock0 = SystemClock.elapsedRealtime();
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (clock0 >= 0 && played * 1000 / rate > now - clock0 + LEAD_MS) {
                        PcmReader.idle(5);
                        reported = report(from, played, rate, clock0, reported);
                        continue;
                    }
                    int n = mix.read(buf, CHUNK);
                    if (n <= 0) {
                        ended = true;
                        break;
                    }
                    if (clock0 < 0) {
                        clock0 = now;
                        postInfo(INFO_RENDERING_START, (int) now);
                    }
                    for (int i = 0; i < n * ch; i++) {
                        int v = PcmWriter.quantize(buf[i], 16);
                        pcm[2 * i] = (byte) v;
                        pcm[2 * i + 1] = (byte) (v >> 8);
                    }
                    track.write(pcm, 0, n * ch * 2);
                    played += n;
                    reported = report(from, played, rate, clock0, reported);
                }
                while (ended && !mQuit && clock0 >= 0
                        && SystemClock.elapsedRealtime() - clock0 < played * 1000 / rate) {
                    PcmReader.idle(5);
                    reported = report(from, played, rate, clock0, reported);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "playback failed: " + e);
                ended = false;
                synchronized (MediaEditor.this) {
                    if (mPlayer == this) {
                        mPlayer = null;
                        postError(ERROR_UNKNOWN, -1);
                        postInfo(INFO_PLAYER_STATUS, STATUS_PAUSED);
                    }
                }
            } finally {
                if (mix != null) {
                    mix.close();
                }
                if (track != null) {
                    track.release();
                }
            }
            if (ended && !mQuit) {
                synchronized (MediaEditor.this) {
                    if (mPlayer != this) {
                        return;
                    }
                    mPlayer = null;
                }
                mPositionMs = 0;
                postInfo(INFO_PLAYER_END, 0);
            }
        }

        /** Updates the heard position and sends it every 100 ms. */
        private int report(int from, long played, int rate, long clock0, int reported) {
            int pos = from + (int) Math.min(played * 1000 / rate, SystemClock.elapsedRealtime() - clock0);
            if (!mQuit) {
                mPositionMs = pos;
            }
            if (reported < 0 || pos - reported >= 100) {
                postInfo(INFO_PLAYER_TIME, pos);
                return pos;
            }
            return reported;
        }
    }

    /** Writes the output file from a snapshot of the settings taken at save(). */
    private final class Saver extends Thread {
        volatile boolean mCancelled;
        volatile boolean mSilent;
        private final PcmReader mVoiceInfo;
        private final PcmReader mBgmInfo = mBgm;
        private final int mSyncMs = mBgmSyncMs;
        private final String mOut = mOutputPath;
        private final int mFromMs = mTrimStartMs;
        private final int mEndMs = mTrimEndMs;
        private final int mKind;
        private final int mRate;
        private final int mChannels;
        private final int mBitRate;

        Saver(PcmReader voice, int kind, int bitRate) {
            super("MediaEditor-save");
            mVoiceInfo = voice;
            mKind = kind;
            mRate = PcmWriter.codecRate(kind, mOutRate > 0 ? mOutRate : voice.mRate);
            mChannels = PcmWriter.codecChannels(kind, mOutChannels > 0 ? mOutChannels : voice.mChannels);
            mBitRate = bitRate;
        }

        @Override
        public void run() {
            boolean ok = false;
            try {
                if (mKind < 0) {
                    throw new IOException("No writer for " + mOut);
                }
                PcmReader mix = openMix(mVoiceInfo, mBgmInfo, mSyncMs, mFromMs, mEndMs, mRate, mChannels);
                try {
                    PcmWriter writer = PcmWriter.create(mOut, mKind, mRate, mChannels, mVoiceInfo.mBits,
                            mBitRate, null);
                    try {
                        float[] buf = new float[CHUNK * mChannels];
                        int n;
                        while (!mCancelled && (n = mix.read(buf, CHUNK)) > 0) {
                            writer.write(buf, 0, n);
                        }
                    } finally {
                        writer.close();
                    }
                } finally {
                    mix.close();
                }
                ok = !mCancelled;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "save " + mOut + " failed: " + e);
            }
            if (!ok && mOut != null) {
                new File(mOut).delete();
            }
            synchronized (MediaEditor.this) {
                if (mSaver == this) {
                    mSaver = null;
                }
            }
            if (mSilent) {
                return;
            }
            if (mCancelled) {
                postInfo(INFO_CANCELLED, 0);
            } else {
                postInfo(INFO_SAVE_DONE, ok ? 0 : ERROR_WRITER);
            }
        }
    }
}
