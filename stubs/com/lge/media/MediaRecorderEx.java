/*
 * Stand-in for the vendor framework class com.lge.media.MediaRecorderEx, a MediaRecorder with
 * extra formats (WAV: output format 21 / encoder 12, FLAC: 98 / 98), setParameter keys, loopback
 * monitoring and info 899. It records from android.media.AudioRecord on a worker thread and writes
 * the file itself (PcmWriter): WAV and FLAC in plain Java, AAC and AMR through MediaCodec and
 * MediaMuxer. Every MediaRecorder method the app calls is overridden, so the platform recorder is
 * never configured (it is only released).
 *
 * Recording time follows SystemClock.elapsedRealtime(): the worker does not read ahead of that
 * clock (unless a live microphone runs ahead of it), and pause/resume/stop take effect at the
 * clock time they were called, so a file holds the recorded time span also under a test clock,
 * where AudioRecord does not block.
 */
package com.lge.media;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MediaRecorderEx extends the platform MediaRecorder but keeps all of its state in its own fields
 * and in a Capture thread, and the platform recorder itself is never set up. Unlike the platform
 * class, most setters here check no state. Reaching a size or duration limit only stops writing:
 * the microphone keeps running until stop or reset.
 */
public class MediaRecorderEx extends MediaRecorder {
    private static final String TAG = "MediaRecorderEx";

    /** Info: extra is the SystemClock.elapsedRealtime() ms of the first recorded sample. */
    private static final int MEDIA_RECORDER_INFO_INITIAL_MONOTONIC_TIME_MS = 899;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;

    private final Handler mEventHandler;
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;

    private int mAudioSource;
    private int mOutputFormat;
    private int mAudioEncoder;
    private int mSampleRate;
    private int mChannels;
    private int mBitRate;
    private int mBitsPerSample;
    private int mMaxDurationMs;
    private long mMaxFileSize;
    private String mPath;
    private volatile String mNextPath;
    private String mUserTag;
    private boolean mDurationLoop;
    private boolean mNotifyInitialTime;
    private volatile boolean mMonitor;

    private int mState = STATE_IDLE;
    private int mKind;
    private PcmWriter mWriter;
    private Capture mCapture;
    private final AtomicInteger mPeak = new AtomicInteger();

    public MediaRecorderEx() {
        super();
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        clearSettings();
    }

    private void clearSettings() {
        mAudioSource = AudioSource.MIC;
        mOutputFormat = -1;
        mAudioEncoder = -1;
        mSampleRate = 0;
        mChannels = 1;
        mBitRate = 0;
        mBitsPerSample = 16;
        mMaxDurationMs = 0;
        mMaxFileSize = 0;
        mPath = null;
        mNextPath = null;
        mUserTag = null;
        mDurationLoop = false;
        mNotifyInitialTime = false;
        mKind = 0;
    }

    // ---- settings -------------------------------------------------------------------------

    @Override
    public void setAudioSource(int audioSource) {
        // The platform MediaRecorder throws IllegalStateException when the audio source is set
        // after setOutputFormat; this stub accepts it at any time and keeps the last value.
        mAudioSource = audioSource;
    }

    @Override
    public void setOutputFormat(int outputFormat) {
        // The platform class throws IllegalStateException when this is called before
        // setAudioSource or after prepare; here there is no check, and the value is first looked
        // at in prepare.
        mOutputFormat = outputFormat;
    }

    @Override
    public void setAudioEncoder(int audioEncoder) {
        // The platform class throws IllegalStateException when this is called before
        // setOutputFormat or after prepare; this stub stores the value without any check.
        mAudioEncoder = audioEncoder;
    }

    @Override
    public void setAudioSamplingRate(int samplingRate) {
        if (samplingRate <= 0) {
            throw new IllegalArgumentException("Audio sampling rate is not positive");
        }
        mSampleRate = samplingRate;
    }

    @Override
    public void setAudioChannels(int numChannels) {
        if (numChannels <= 0) {
            throw new IllegalArgumentException("Number of channels is not positive");
        }
        // The platform class does not cap the channel count in this call; here any count above 2
        // is stored as 2.
        mChannels = Math.min(numChannels, 2);
    }

    @Override
    public void setAudioEncodingBitRate(int bitRate) {
        if (bitRate <= 0) {
            throw new IllegalArgumentException("Audio encoding bit rate is not positive");
        }
        mBitRate = bitRate;
    }

    @Override
    public void setMaxDuration(int maxDurationMs) {
        mMaxDurationMs = Math.max(0, maxDurationMs);
    }

    @Override
    public void setMaxFileSize(long maxFileSizeBytes) {
        mMaxFileSize = Math.max(0, maxFileSizeBytes);
    }

    @Override
    public void setOutputFile(String path) {
        // The platform class throws IllegalStateException when this is called before
        // setOutputFormat or after prepare; this stub accepts a path at any time, and a change
        // after prepare does not move the open writer.
        mPath = path;
    }

    /** The recording continues in this file once the current one reaches its size or duration limit. */
    @Override
    public void setNextOutputFile(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("next output file is null");
        }
        // The platform class throws IllegalStateException when this is called before prepare; this
        // stub accepts it in any state and keeps the path until a limit uses it or reset clears
        // it.
        mNextPath = file.getPath();
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Vendor "key=value" settings. Used: audio-param-bit-per-sample (16/24, WAV and FLAC),
     * user-message-tag (stored as a comment in WAV/FLAC), audio-param-dur-loop-rec (at the
     * duration limit go on in the next output file), notify-initial-time (send info 899 at start).
     * The other keys (bookmark size, waveform, creation time) need nothing here.
     */
    public void setParameter(String keyValue) {
        int eq = keyValue == null ? -1 : keyValue.indexOf('=');
        if (eq < 0) {
            return;
        }
        String key = keyValue.substring(0, eq);
        String value = keyValue.substring(eq + 1);
        try {
            if (key.equals("audio-param-bit-per-sample")) {
                mBitsPerSample = Integer.parseInt(value.trim());
            } else if (key.equals("user-message-tag")) {
                mUserTag = value;
            } else if (key.equals("audio-param-dur-loop-rec")) {
                mDurationLoop = value.trim().equals("1");
            } else if (key.equals("notify-initial-time")) {
                mNotifyInitialTime = value.trim().equals("1");
            } else {
                Log.d(TAG, "setParameter " + keyValue + " (no effect)");
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "setParameter " + keyValue + ": " + e);
        }
    }

    /**
     * Live monitoring of the input in the headset (the app looks this up by reflection): mode 1
     * turns it on, 0/2/3 turn it off, 4/5 (stereo/mono) need nothing as the channel count comes
     * from setAudioChannels. Before start() monitoring captures on its own.
     */
    public void setLoopback(int mode) {
        if (mode == 1) {
            mMonitor = true;
            if (mCapture == null && mState != STATE_STOPPED) {
                try {
                    startCapture();
                } catch (RuntimeException e) {
                    Log.w(TAG, "setLoopback: cannot capture: " + e);
                }
            }
        } else if (mode == 0 || mode == 2 || mode == 3) {
            mMonitor = false;
            if (mCapture != null && mState != STATE_RECORDING && mState != STATE_PAUSED) {
                mCapture.finish(-1);
                mCapture = null;
            }
        }
    }

    // ---- life cycle -----------------------------------------------------------------------

    @Override
    public void prepare() throws IOException {
        if (mState != STATE_IDLE) {
            throw new IllegalStateException("prepare called in state " + mState);
        }
        if (mPath == null) {
            throw new IllegalStateException("No output file set");
        }
        mKind = PcmWriter.kindFor(mOutputFormat, mAudioEncoder);
        if (mKind < 0) {
            throw new IllegalStateException("Unsupported output format " + mOutputFormat
                    + " / audio encoder " + mAudioEncoder);
        }
        mWriter = PcmWriter.create(mPath, mKind, rate(), channels(), bits(), mBitRate, mUserTag);
        mState = STATE_PREPARED;
    }

    @Override
    public void start() {
        if (mState != STATE_PREPARED) {
            throw new IllegalStateException("start called in state " + mState);
        }
        Capture c = mCapture;
        if (c != null && (c.mRate != rate() || c.mChannels != channels() || c.mFloat != floatCapture())) {
            c.finish(-1);
            mCapture = null;
        }
        if (mCapture == null) {
            startCapture();
        }
        long now = SystemClock.elapsedRealtime();
        mCapture.beginSegment(now);
        mState = STATE_RECORDING;
        if (mNotifyInitialTime) {
            postInfo(MEDIA_RECORDER_INFO_INITIAL_MONOTONIC_TIME_MS, (int) now);
        }
    }

    @Override
    public void pause() {
        if (mState != STATE_RECORDING) {
            throw new IllegalStateException("pause called in state " + mState);
        }
        mCapture.endSegment(SystemClock.elapsedRealtime());
        mState = STATE_PAUSED;
    }

    @Override
    public void resume() {
        if (mState != STATE_PAUSED) {
            throw new IllegalStateException("resume called in state " + mState);
        }
        mCapture.beginSegment(SystemClock.elapsedRealtime());
        mState = STATE_RECORDING;
    }

    @Override
    public void stop() {
        if (mState != STATE_RECORDING && mState != STATE_PAUSED) {
            throw new IllegalStateException("stop called in state " + mState);
        }
        long now = SystemClock.elapsedRealtime();
        // The platform class throws a RuntimeException from stop when no valid audio was received;
        // this stub never does that, and it closes the file even when it holds no samples.
        mCapture.endSegment(now);
        mCapture.finish(now);
        mCapture = null;
        mState = STATE_STOPPED;
        closeWriter();
    }

    @Override
    public void reset() {
        if (mCapture != null) {
            mCapture.finish(-1);
            mCapture = null;
        }
        closeWriter();
        mEventHandler.removeCallbacksAndMessages(null);
        clearSettings();
        mMonitor = false;
        mState = STATE_IDLE;
    }

    @Override
    public void release() {
        reset();
        mInfoListener = null;
        mErrorListener = null;
        super.release();
    }

    /** Peak absolute amplitude (16-bit scale) since the previous call. */
    @Override
    public int getMaxAmplitude() {
        // The platform class throws IllegalStateException when this is called before an audio
        // source is set; here there is no check, and the value is 0 until some capture has run.
        return mPeak.getAndSet(0);
    }

    // ---- internals ------------------------------------------------------------------------

    private int rate() {
        int rate = mSampleRate > 0 ? mSampleRate : 44100;
        return PcmWriter.codecRate(mKind > 0 ? mKind : PcmWriter.WAV, rate);
    }

    private int channels() {
        return PcmWriter.codecChannels(mKind > 0 ? mKind : PcmWriter.WAV, mChannels);
    }

    private int bits() {
        return mBitsPerSample > 16 ? 24 : 16;
    }

    /** 24-bit files are captured as float so the extra bits are real. */
    private boolean floatCapture() {
        return bits() > 16 && (mKind == PcmWriter.WAV || mKind == PcmWriter.FLAC);
    }

    private void startCapture() {
        int rate = rate();
        int channels = channels();
        boolean floatPcm = floatCapture();
        int mask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = floatPcm ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
        int size = Math.max(AudioRecord.getMinBufferSize(rate, mask, encoding),
                rate / 2 * channels * (floatPcm ? 4 : 2));
        AudioRecord record = new AudioRecord(mAudioSource, rate, mask, encoding, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("AudioRecord could not be initialised");
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            throw new IllegalStateException("AudioRecord could not start");
        }
        mCapture = new Capture(record, rate, channels, floatPcm);
        mCapture.start();
    }

    private void closeWriter() {
        PcmWriter w = mWriter;
        mWriter = null;
        if (w != null) {
            try {
                w.close();
            } catch (IOException e) {
                Log.e(TAG, "closing " + mPath + ": " + e);
            }
        }
    }

    private void postInfo(final int what, final int extra) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInfoListener l = mInfoListener;
                if (l != null) {
                    l.onInfo(MediaRecorderEx.this, what, extra);
                }
            }
        });
    }

    private void postError(final int extra) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener l = mErrorListener;
                if (l != null) {
                    l.onError(MediaRecorderEx.this, MEDIA_RECORDER_ERROR_UNKNOWN, extra);
                }
            }
        });
    }

    /**
     * Reads the microphone, keeps the peak, feeds the monitor, and writes the frames whose
     * capture time falls inside a recording segment [start/resume, pause/stop).
     */
    private final class Capture extends Thread {
        final int mRate;
        final int mChannels;
        final boolean mFloat;
        private final AudioRecord mRecord;
        /** Clock time of captured frame 0. */
        private long mAnchor = SystemClock.elapsedRealtime();
        /** The last read waited for the microphone (a real, clocked source). */
        private boolean mLive;
        private final ArrayList<long[]> mSegments = new ArrayList<>();
        private volatile long mEndClock = Long.MAX_VALUE;
        private volatile boolean mQuit;
        private long mCaptured;
        private long mFramesInFile;
        private boolean mApproachSent;
        private boolean mLimitReached;
        private AudioTrack mTrack;
        private byte[] mMonitorBytes = new byte[0];

        Capture(AudioRecord record, int rate, int channels, boolean floatPcm) {
            super("MediaRecorderEx");
            mRecord = record;
            mRate = rate;
            mChannels = channels;
            mFloat = floatPcm;
        }

        void beginSegment(long clock) {
            synchronized (mSegments) {
                mSegments.add(new long[] {clock, Long.MAX_VALUE});
            }
        }

        void endSegment(long clock) {
            synchronized (mSegments) {
                if (!mSegments.isEmpty()) {
                    long[] last = mSegments.get(mSegments.size() - 1);
                    last[1] = Math.min(last[1], clock);
                }
            }
        }

        /** Reads on up to clock (or stops at once for -1), then releases the microphone. */
        void finish(long clock) {
            if (clock < 0) {
                mQuit = true;
            }
            mEndClock = clock < 0 ? 0 : clock;
            try {
                join(3000);
                if (isAlive()) {
                    mQuit = true;
                    join(1000);
                }
            } catch (InterruptedException e) {
                mQuit = true;
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            int chunk = Math.max(1, mRate / 50);
            short[] shorts = new short[chunk * mChannels];
            float[] floats = new float[chunk * mChannels];
            try {
                while (!mQuit) {
                    long now = SystemClock.elapsedRealtime();
                    long until = Math.min(now, mEndClock);
                    if (mAnchor + mCaptured * 1000 / mRate >= until) {
                        if (mEndClock != Long.MAX_VALUE) {
                            break;
                        }
                        if (!mLive) {
                            PcmReader.idle(5);
                            continue;
                        }
                        // a live microphone running ahead of the clock (drift): follow the microphone
                        mAnchor = now - mCaptured * 1000 / mRate;
                    }
                    long t0 = System.nanoTime();
                    int n = mFloat ? mRecord.read(floats, 0, floats.length, AudioRecord.READ_BLOCKING)
                            : mRecord.read(shorts, 0, shorts.length);
                    mLive = System.nanoTime() - t0 > 5000000L;
                    if (n < 0) {
                        Log.e(TAG, "AudioRecord.read failed: " + n);
                        postError(n);
                        break;
                    }
                    int frames = n / mChannels;
                    if (frames == 0) {
                        PcmReader.idle(2);
                        continue;
                    }
                    int peak = 0;
                    for (int i = 0; i < frames * mChannels; i++) {
                        if (!mFloat) {
                            floats[i] = shorts[i] / 32768f;
                        }
                        peak = Math.max(peak, Math.abs(PcmWriter.quantize(floats[i], 16)));
                    }
                    final int p = Math.min(peak, 32767);
                    mPeak.accumulateAndGet(p, Math::max);
                    monitor(floats, frames);
                    writeInSegments(floats, frames);
                    mCaptured += frames;
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "recording failed: " + e);
                mLimitReached = true;
                postError(-1);
            } finally {
                mRecord.stop();
                mRecord.release();
                if (mTrack != null) {
                    mTrack.release();
                }
            }
        }

        private void writeInSegments(float[] buf, int frames) throws IOException {
            long[][] segments;
            synchronized (mSegments) {
                segments = mSegments.toArray(new long[0][]);
            }
            for (long[] s : segments) {
                long from = Math.max(mCaptured, frameAt(s[0]));
                long to = Math.min(mCaptured + frames, s[1] == Long.MAX_VALUE ? Long.MAX_VALUE : frameAt(s[1]));
                if (from < to) {
                    write(buf, (int) (from - mCaptured), (int) (to - from));
                }
            }
        }

        private long frameAt(long clock) {
            return Math.max(0, (clock - mAnchor) * mRate / 1000);
        }

        private void write(float[] buf, int off, int frames) throws IOException {
            if (mLimitReached || mWriter == null) {
                return;
            }
            mWriter.write(buf, off, frames);
            mFramesInFile += frames;
            long ms = mFramesInFile * 1000 / mRate;
            if (mMaxDurationMs > 0) {
                if (mDurationLoop && !mApproachSent && ms >= mMaxDurationMs * 9L / 10) {
                    mApproachSent = true;
                    postInfo(MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING, 1);
                }
                if (ms >= mMaxDurationMs) {
                    if (mDurationLoop && mNextPath != null) {
                        nextFile(1);
                    } else {
                        // The platform class stops recording once the limit is reached; here only
                        // writing stops, while the capture thread keeps reading, tracking the peak
                        // and monitoring until stop or reset.
                        limit(MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
                    }
                    return;
                }
            }
            if (mMaxFileSize > 0) {
                long size = mWriter.size();
                if (!mApproachSent && size >= mMaxFileSize * 9 / 10) {
                    mApproachSent = true;
                    postInfo(MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING, 0);
                }
                if (size + (long) frames * mChannels * 4 >= mMaxFileSize) {
                    if (mNextPath != null) {
                        nextFile(0);
                    } else {
                        limit(MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED);
                    }
                }
            }
        }

        private void limit(int what) {
            mLimitReached = true;
            postInfo(what, 0);
        }

        /** Finishes the current file and goes on in the next one; extra 0 = size, 1 = duration. */
        private void nextFile(int extra) throws IOException {
            String next = mNextPath;
            mNextPath = null;
            mWriter.close();
            mWriter = null;
            mPath = next;
            mWriter = PcmWriter.create(next, mKind, mRate, mChannels, bits(), mBitRate, mUserTag);
            mFramesInFile = 0;
            mApproachSent = false;
            postInfo(MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED, extra);
        }

        private void monitor(float[] buf, int frames) {
            if (!mMonitor) {
                if (mTrack != null) {
                    mTrack.release();
                    mTrack = null;
                }
                return;
            }
            if (mTrack == null) {
                int mask = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                AudioFormat format = new AudioFormat.Builder().setSampleRate(mRate).setChannelMask(mask)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
                mTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA).build())
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(Math.max(AudioTrack.getMinBufferSize(mRate, mask,
                                AudioFormat.ENCODING_PCM_16BIT), mRate / 10 * mChannels * 2))
                        .build();
                mTrack.play();
            }
            int n = frames * mChannels;
            if (mMonitorBytes.length < n * 2) {
                mMonitorBytes = new byte[n * 2];
            }
            for (int i = 0; i < n; i++) {
                int v = PcmWriter.quantize(buf[i], 16);
                mMonitorBytes[2 * i] = (byte) v;
                mMonitorBytes[2 * i + 1] = (byte) (v >> 8);
            }
            mTrack.write(mMonitorBytes, 0, n * 2, AudioTrack.WRITE_NON_BLOCKING);
        }
    }
}
