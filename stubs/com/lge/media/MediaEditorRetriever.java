/*
 * Stand-in for the vendor framework class com.lge.media.MediaEditorRetriever, which gives the
 * waveform of an audio file: the peak amplitude (0..32767) of each of a number of equal slices.
 * The file is decoded with PcmReader (WAV/FLAC in plain Java, others via MediaExtractor/MediaCodec).
 */
package com.lge.media;

import android.util.Log;

import java.io.IOException;

public class MediaEditorRetriever {
    private static final String TAG = "MediaEditorRetriever";
    private static final int CHUNK = 4096;

    private String mPath;
    private volatile boolean mAlive = true;

    /** A new retriever per query. */
    public static MediaEditorRetriever getInstance() {
        return new MediaEditorRetriever();
    }

    public void setDataAudioSource(String path) {
        mPath = path;
    }

    /**
     * Fills out[0..count) with the peaks of count equal slices of [startMs, endMs), or of the
     * whole file when endMs is not after startMs. Returns 0, or -1 on error or cancellation.
     */
    public int getAudioWaveform(int startMs, int endMs, int count, int[] out) {
        if (mPath == null || out == null || count <= 0 || count > out.length) {
            return -1;
        }
        PcmReader reader = null;
        try {
            long total = PcmReader.probe(mPath).mTotalFrames;
            reader = PcmReader.open(mPath);
            int rate = reader.mRate;
            long from = (long) startMs * rate / 1000;
            long to = endMs > startMs ? Math.min(total, (long) endMs * rate / 1000) : total;
            long span = Math.max(0, to - from);
            reader.skip(from);
            float[] buf = new float[CHUNK * Math.max(8, reader.mChannels)];
            int bucket = 0;
            long pos = 0;
            float peak = 0;
            while (mAlive && bucket < count && pos < span) {
                int n = reader.read(buf, CHUNK);
                if (n <= 0) {
                    break;
                }
                int ch = reader.mChannels;
                for (int i = 0; i < n && bucket < count; i++) {
                    for (int c = 0; c < ch; c++) {
                        peak = Math.max(peak, Math.abs(buf[i * ch + c]));
                    }
                    pos++;
                    while (bucket < count && pos >= (bucket + 1) * span / count) {
                        out[bucket++] = (int) Math.min(32767f, peak * 32767f);
                        peak = 0;
                    }
                }
            }
            while (bucket < count) {
                out[bucket++] = (int) Math.min(32767f, peak * 32767f);
                peak = 0;
            }
            return mAlive ? 0 : -1;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getAudioWaveform " + mPath + ": " + e);
            return -1;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /** True until cancelled or released. */
    public boolean isAlive() {
        return mAlive;
    }

    /** Stops a running getAudioWaveform. */
    public void cancelThumbnails() {
        mAlive = false;
    }

    public void release() {
        mAlive = false;
    }
}
