/*
 * Part of the stand-ins for the vendor's com.lge.media framework classes (not a vendor class
 * itself): writes interleaved float PCM (-1..1) to an audio file for MediaRecorderEx and
 * MediaEditor. WAV (RIFF, 16/24 bit) and FLAC (STREAMINFO + fixed-predictor/verbatim frames) are
 * written in plain Java; AAC and AMR go through Android's MediaCodec, into MediaMuxer (MP4/3GP)
 * or a raw AMR/ADTS stream.
 */
package com.lge.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

abstract class PcmWriter {
    static final int WAV = 1;
    static final int FLAC = 2;
    static final int AAC_MP4 = 3;
    static final int AAC_3GP = 4;
    static final int AAC_ADTS = 5;
    static final int AMR_NB = 6;
    static final int AMR_WB = 7;
    static final int AMR_NB_3GP = 8;
    static final int AMR_WB_3GP = 9;

    /** Vendor output format / encoder ids for WAV and FLAC. */
    static final int FORMAT_WAV = 21;
    static final int ENCODER_WAV = 12;
    static final int FORMAT_FLAC = 98;
    static final int ENCODER_FLAC = 98;

    abstract void write(float[] buf, int offFrames, int frames) throws IOException;

    /** Bytes written so far (an estimate for compressed output). */
    abstract long size();

    /** Finishes the file (header sizes, pending frames, trailer). */
    abstract void close() throws IOException;

    /** The writer kind for MediaRecorder-style output format and encoder ids, or -1. */
    static int kindFor(int outputFormat, int audioEncoder) {
        if (outputFormat == FORMAT_WAV && audioEncoder == ENCODER_WAV) {
            return WAV;
        }
        if (outputFormat == FORMAT_FLAC && audioEncoder == ENCODER_FLAC) {
            return FLAC;
        }
        boolean aac = audioEncoder == MediaRecorder.AudioEncoder.AAC
                || audioEncoder == MediaRecorder.AudioEncoder.HE_AAC
                || audioEncoder == MediaRecorder.AudioEncoder.AAC_ELD;
        boolean nb = audioEncoder == MediaRecorder.AudioEncoder.AMR_NB;
        boolean wb = audioEncoder == MediaRecorder.AudioEncoder.AMR_WB;
        switch (outputFormat) {
            case MediaRecorder.OutputFormat.MPEG_4:
                return aac ? AAC_MP4 : -1;
            case MediaRecorder.OutputFormat.THREE_GPP:
                return aac ? AAC_3GP : nb ? AMR_NB_3GP : wb ? AMR_WB_3GP : -1;
            case MediaRecorder.OutputFormat.AMR_NB:
                return nb ? AMR_NB : -1;
            case MediaRecorder.OutputFormat.AMR_WB:
                return wb ? AMR_WB : -1;
            case MediaRecorder.OutputFormat.AAC_ADTS:
                return aac ? AAC_ADTS : -1;
            default:
                return -1;
        }
    }

    /** The writer kind for an output path's extension, keeping the input's codec where it fits. */
    static int kindForPath(String path, String inputMime) {
        String p = path.toLowerCase(java.util.Locale.ROOT);
        boolean wb = MediaFormat.MIMETYPE_AUDIO_AMR_WB.equals(inputMime);
        boolean nb = MediaFormat.MIMETYPE_AUDIO_AMR_NB.equals(inputMime);
        if (p.endsWith(".wav")) {
            return WAV;
        } else if (p.endsWith(".flac")) {
            return FLAC;
        } else if (p.endsWith(".amr") || p.endsWith(".awb")) {
            return wb ? AMR_WB : AMR_NB;
        } else if (p.endsWith(".aac")) {
            return AAC_ADTS;
        } else if (p.endsWith(".3gp") || p.endsWith(".3ga")) {
            return wb ? AMR_WB_3GP : nb ? AMR_NB_3GP : AAC_3GP;
        } else if (p.endsWith(".m4a") || p.endsWith(".mp4")) {
            return AAC_MP4;
        }
        return -1;
    }

    /** The sample rate a kind can take, closest to the requested one. */
    static int codecRate(int kind, int rate) {
        if (kind == AMR_NB || kind == AMR_NB_3GP) {
            return 8000;
        } else if (kind == AMR_WB || kind == AMR_WB_3GP) {
            return 16000;
        } else if (kind == WAV || kind == FLAC) {
            return rate;
        }
        return Math.min(rate, 48000);
    }

    static int codecChannels(int kind, int channels) {
        if (kind == AMR_NB || kind == AMR_NB_3GP || kind == AMR_WB || kind == AMR_WB_3GP) {
            return 1;
        } else if (kind == WAV || kind == FLAC) {
            return Math.max(1, Math.min(channels, 8));
        }
        return Math.max(1, Math.min(channels, 2));
    }

    /**
     * Opens the output file. bits applies to WAV/FLAC (16 or 24), bitRate to AAC/AMR, tag (may be
     * null) is stored as a comment in WAV/FLAC.
     */
    static PcmWriter create(String path, int kind, int rate, int channels, int bits, int bitRate, String tag)
            throws IOException {
        bits = bits > 16 ? 24 : 16;
        if (kind == WAV) {
            return new Wav(path, rate, channels, bits, tag);
        } else if (kind == FLAC) {
            return new Flac(path, rate, channels, bits, tag);
        }
        return new Codec(path, kind, rate, channels, bitRate);
    }

    static int quantize(float f, int bits) {
        long max = 1L << (bits - 1);
        long v = Math.round((double) f * max);
        return (int) Math.max(-max, Math.min(max - 1, v));
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >>> (8 * i));
        }
    }

    // ---------------------------------------------------------------------------------------
    static final class Wav extends PcmWriter {
        private final RandomAccessFile mFile;
        private final int mChannels;
        private final int mBits;
        private final int mDataStart;
        private long mDataBytes;
        private byte[] mBytes = new byte[0];

        Wav(String path, int rate, int channels, int bits, String tag) throws IOException {
            mChannels = channels;
            mBits = bits;
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            h.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            le(h, 0, 4);
            h.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
            le(h, 16, 4);
            le(h, 1, 2);
            le(h, channels, 2);
            le(h, rate, 4);
            le(h, rate * channels * bits / 8, 4);
            le(h, channels * bits / 8, 2);
            le(h, bits, 2);
            if (tag != null) {
                byte[] t = (tag + "\0").getBytes(StandardCharsets.UTF_8);
                int pad = t.length & 1;
                h.write("LIST".getBytes(StandardCharsets.US_ASCII));
                le(h, 4 + 8 + t.length + pad, 4);
                h.write("INFOICMT".getBytes(StandardCharsets.US_ASCII));
                le(h, t.length, 4);
                h.write(t);
                if (pad != 0) {
                    h.write(0);
                }
            }
            h.write("data".getBytes(StandardCharsets.US_ASCII));
            le(h, 0, 4);
            mDataStart = h.size();
            mFile = new RandomAccessFile(path, "rw");
            mFile.setLength(0);
            mFile.write(h.toByteArray());
        }

        @Override
        void write(float[] buf, int offFrames, int frames) throws IOException {
            int n = frames * mChannels;
            int bytes = mBits / 8;
            if (mBytes.length < n * bytes) {
                mBytes = new byte[n * bytes];
            }
            int o = 0;
            for (int i = offFrames * mChannels; i < offFrames * mChannels + n; i++) {
                int v = quantize(buf[i], mBits);
                for (int k = 0; k < bytes; k++) {
                    mBytes[o++] = (byte) (v >> (8 * k));
                }
            }
            mFile.write(mBytes, 0, o);
            mDataBytes += o;
        }

        @Override
        long size() {
            return mDataStart + mDataBytes;
        }

        @Override
        void close() throws IOException {
            try {
                long pad = mDataBytes & 1;
                if (pad != 0) {
                    mFile.write(0);
                }
                mFile.seek(4);
                writeLe32(mDataStart - 8 + mDataBytes + pad);
                mFile.seek(mDataStart - 4);
                writeLe32(mDataBytes);
            } finally {
                mFile.close();
            }
        }

        private void writeLe32(long v) throws IOException {
            mFile.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
        }
    }

    // ---------------------------------------------------------------------------------------
    static final class Flac extends PcmWriter {
        private static final int BLOCK = 4096;
        private final RandomAccessFile mFile;
        private final int mRate;
        private final int mChannels;
        private final int mBits;
        private final int[][] mBlock;
        private final int[][] mResidual = new int[5][BLOCK];
        private final BitOut mOut = new BitOut();
        private int mFill;
        private long mFrames;
        private long mFrameNo;
        private long mBytes;
        private int mMinFrame;
        private int mMaxFrame;
        private final java.security.MessageDigest mMd5;
        private final byte[] mMd5Bytes;

        Flac(String path, int rate, int channels, int bits, String tag) throws IOException {
            mRate = rate;
            mChannels = channels;
            mBits = bits;
            mBlock = new int[channels][BLOCK];
            mMd5Bytes = new byte[BLOCK * channels * bits / 8];
            try {
                mMd5 = java.security.MessageDigest.getInstance("MD5");
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            mFile = new RandomAccessFile(path, "rw");
            mFile.setLength(0);
            mFile.write("fLaC".getBytes(StandardCharsets.US_ASCII));
            mFile.write(new byte[] {(byte) (tag == null ? 0x80 : 0x00), 0, 0, 34});
            mFile.write(streamInfo());
            if (tag != null) {
                ByteArrayOutputStream c = new ByteArrayOutputStream();
                byte[] vendor = "MediaRecorderEx".getBytes(StandardCharsets.UTF_8);
                byte[] comment = ("COMMENT=" + tag).getBytes(StandardCharsets.UTF_8);
                le(c, vendor.length, 4);
                c.write(vendor);
                le(c, 1, 4);
                le(c, comment.length, 4);
                c.write(comment);
                int len = c.size();
                mFile.write(new byte[] {(byte) 0x84, (byte) (len >> 16), (byte) (len >> 8), (byte) len});
                mFile.write(c.toByteArray());
            }
            mBytes = mFile.getFilePointer();
        }

        private byte[] streamInfo() {
            BitOut o = new BitOut();
            o.bits(BLOCK, 16);
            o.bits(BLOCK, 16);
            o.bits(mMinFrame, 24);
            o.bits(mMaxFrame, 24);
            o.bits(mRate, 20);
            o.bits(mChannels - 1, 3);
            o.bits(mBits - 1, 5);
            o.bits(mFrames >>> 32, 4);
            o.bits(mFrames, 32);
            byte[] md5 = mFrames > 0 ? mMd5.digest() : new byte[16];
            for (int i = 0; i < 16; i++) {
                o.bits(md5[i], 8);
            }
            byte[] b = new byte[o.mLen];
            System.arraycopy(o.mBuf, 0, b, 0, o.mLen);
            return b;
        }

        @Override
        void write(float[] buf, int offFrames, int frames) throws IOException {
            for (int i = offFrames; i < offFrames + frames; i++) {
                for (int c = 0; c < mChannels; c++) {
                    mBlock[c][mFill] = quantize(buf[i * mChannels + c], mBits);
                }
                if (++mFill == BLOCK) {
                    encodeFrame(BLOCK);
                }
            }
        }

        @Override
        long size() {
            return mBytes + (long) mFill * mChannels * mBits / 8;
        }

        @Override
        void close() throws IOException {
            try {
                if (mFill > 0) {
                    encodeFrame(mFill);
                }
                mFile.seek(8);
                mFile.write(streamInfo());
            } finally {
                mFile.close();
            }
        }

        private void encodeFrame(int n) throws IOException {
            int k = 0;
            for (int i = 0; i < n; i++) {
                for (int c = 0; c < mChannels; c++) {
                    for (int b = 0; b < mBits; b += 8) {
                        mMd5Bytes[k++] = (byte) (mBlock[c][i] >> b);
                    }
                }
            }
            mMd5.update(mMd5Bytes, 0, k);
            BitOut o = mOut;
            o.mLen = 0;
            o.bits(0xFFF8, 16);
            o.bits(7, 4); // block size - 1 follows as 16 bits
            o.bits(0, 4); // sample rate from STREAMINFO
            o.bits(mChannels - 1, 4);
            o.bits(mBits == 16 ? 4 : 6, 3);
            o.bits(0, 1);
            utf8(o, mFrameNo);
            o.bits(n - 1, 16);
            o.bits(crc(o.mBuf, o.mLen, 8), 8);
            for (int c = 0; c < mChannels; c++) {
                subframe(o, mBlock[c], n);
            }
            o.align();
            o.bits(crc(o.mBuf, o.mLen, 16), 16);
            mFile.write(o.mBuf, 0, o.mLen);
            mBytes += o.mLen;
            mMinFrame = mMinFrame == 0 ? o.mLen : Math.min(mMinFrame, o.mLen);
            mMaxFrame = Math.max(mMaxFrame, o.mLen);
            mFrames += n;
            mFrameNo++;
            mFill = 0;
        }

        private static void utf8(BitOut o, long v) {
            if (v < 0x80) {
                o.bits(v, 8);
                return;
            }
            int extra = v < 0x800 ? 1 : v < 0x10000 ? 2 : v < 0x200000 ? 3 : v < 0x4000000 ? 4 : 5;
            int lead = (0xFF80 >> extra) & 0xFF;
            o.bits(lead | (v >>> (6 * extra)), 8);
            for (int i = extra - 1; i >= 0; i--) {
                o.bits(0x80 | ((v >>> (6 * i)) & 0x3F), 8);
            }
        }

        private void subframe(BitOut o, int[] s, int n) {
            boolean constant = true;
            for (int i = 1; i < n && constant; i++) {
                constant = s[i] == s[0];
            }
            if (constant) {
                o.bits(0, 8);
                o.bits(s[0], mBits);
                return;
            }
            long best = (long) n * mBits;
            int bestOrder = -1;
            int bestPart = 0;
            for (int order = 0; order <= Math.min(4, n - 1); order++) {
                int[] r = mResidual[order];
                for (int i = order; i < n; i++) {
                    switch (order) {
                        case 0:
                            r[i] = s[i];
                            break;
                        case 1:
                            r[i] = s[i] - s[i - 1];
                            break;
                        case 2:
                            r[i] = s[i] - 2 * s[i - 1] + s[i - 2];
                            break;
                        case 3:
                            r[i] = s[i] - 3 * s[i - 1] + 3 * s[i - 2] - s[i - 3];
                            break;
                        default:
                            r[i] = s[i] - 4 * s[i - 1] + 6 * s[i - 2] - 4 * s[i - 3] + s[i - 4];
                            break;
                    }
                }
                for (int p = 0; p <= 8 && (n % (1 << p)) == 0 && (n >> p) > order; p++) {
                    long cost = (long) order * mBits + 6;
                    for (int part = 0; part < (1 << p); part++) {
                        int from = part == 0 ? order : part * (n >> p);
                        cost += 4 + riceCost(r, from, (part + 1) * (n >> p));
                    }
                    if (cost < best) {
                        best = cost;
                        bestOrder = order;
                        bestPart = p;
                    }
                }
            }
            if (bestOrder < 0) {
                o.bits(2, 8); // verbatim
                for (int i = 0; i < n; i++) {
                    o.bits(s[i], mBits);
                }
                return;
            }
            o.bits((8 + bestOrder) << 1, 8); // fixed predictor
            for (int i = 0; i < bestOrder; i++) {
                o.bits(s[i], mBits);
            }
            int[] r = mResidual[bestOrder];
            o.bits(0, 2);
            o.bits(bestPart, 4);
            for (int part = 0; part < (1 << bestPart); part++) {
                int from = part == 0 ? bestOrder : part * (n >> bestPart);
                int to = (part + 1) * (n >> bestPart);
                int k = riceParam(r, from, to);
                o.bits(k, 4);
                for (int i = from; i < to; i++) {
                    int u = (r[i] << 1) ^ (r[i] >> 31);
                    int q = u >>> k;
                    while (q >= 32) {
                        o.bits(0, 32);
                        q -= 32;
                    }
                    o.bits(1, q + 1);
                    o.bits(u, k);
                }
            }
        }

        private static long sum(int[] r, int from, int to) {
            long sum = 0;
            for (int i = from; i < to; i++) {
                sum += ((long) r[i] << 1) ^ (r[i] >> 31);
            }
            return sum;
        }

        private static int riceParam(int[] r, int from, int to) {
            long count = Math.max(1, to - from);
            long sum = sum(r, from, to);
            int k = 0;
            while (k < 14 && (count << (k + 1)) < sum) {
                k++;
            }
            return k;
        }

        private static long riceCost(int[] r, int from, int to) {
            int k = riceParam(r, from, to);
            return (long) (to - from) * (k + 1) + (sum(r, from, to) >> k);
        }

        private static int crc(byte[] b, int len, int width) {
            int crc = 0;
            for (int i = 0; i < len; i++) {
                if (width == 8) {
                    crc ^= b[i] & 0xFF;
                    for (int k = 0; k < 8; k++) {
                        crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
                    }
                } else {
                    crc ^= (b[i] & 0xFF) << 8;
                    for (int k = 0; k < 8; k++) {
                        crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1) & 0xFFFF;
                    }
                }
            }
            return crc;
        }
    }

    /** MSB-first bit writer into a growing byte array. */
    static final class BitOut {
        byte[] mBuf = new byte[16384];
        int mLen;
        private long mAcc;
        private int mCount;

        void bits(long v, int n) {
            if (n == 0) {
                return;
            }
            mAcc = (mAcc << n) | (v & ((1L << n) - 1));
            mCount += n;
            while (mCount >= 8) {
                mCount -= 8;
                if (mLen == mBuf.length) {
                    mBuf = java.util.Arrays.copyOf(mBuf, mLen * 2);
                }
                mBuf[mLen++] = (byte) (mAcc >>> mCount);
            }
        }

        void align() {
            if (mCount > 0) {
                bits(0, 8 - mCount);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    static final class Codec extends PcmWriter {
        private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
                22050, 16000, 12000, 11025, 8000, 7350};
        private final int mKind;
        private final int mRate;
        private final int mChannels;
        private final MediaCodec mCodec;
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        private MediaMuxer mMuxer;
        private OutputStream mRaw;
        private int mTrack = -1;
        private long mFramesIn;
        private long mBytes;
        private byte[] mPcm = new byte[0];

        Codec(String path, int kind, int rate, int channels, int bitRate) throws IOException {
            mKind = kind;
            mRate = rate;
            mChannels = channels;
            String mime = (kind == AMR_NB || kind == AMR_NB_3GP) ? MediaFormat.MIMETYPE_AUDIO_AMR_NB
                    : (kind == AMR_WB || kind == AMR_WB_3GP) ? MediaFormat.MIMETYPE_AUDIO_AMR_WB
                    : MediaFormat.MIMETYPE_AUDIO_AAC;
            MediaFormat format = MediaFormat.createAudioFormat(mime, rate, channels);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate > 0 ? bitRate
                    : mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC) ? 128000 : 12200);
            if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            mCodec = MediaCodec.createEncoderByType(mime);
            try {
                mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mCodec.start();
                if (kind == AAC_MP4) {
                    mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } else if (kind == AAC_3GP || kind == AMR_NB_3GP || kind == AMR_WB_3GP) {
                    mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
                } else {
                    mRaw = new BufferedOutputStream(new FileOutputStream(path));
                    if (kind != AAC_ADTS) {
                        byte[] magic = (kind == AMR_WB ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.US_ASCII);
                        mRaw.write(magic);
                        mBytes = magic.length;
                    }
                }
            } catch (IOException | RuntimeException e) {
                mCodec.release();
                if (mMuxer != null) {
                    mMuxer.release();
                }
                throw (e instanceof IOException) ? (IOException) e : new IOException(e);
            }
        }

        @Override
        void write(float[] buf, int offFrames, int frames) throws IOException {
            int n = frames * mChannels;
            if (mPcm.length < n * 2) {
                mPcm = new byte[n * 2];
            }
            for (int i = 0; i < n; i++) {
                int v = quantize(buf[offFrames * mChannels + i], 16);
                mPcm[2 * i] = (byte) v;
                mPcm[2 * i + 1] = (byte) (v >> 8);
            }
            feed(mPcm, n * 2, false);
        }

        private void feed(byte[] pcm, int len, boolean eos) throws IOException {
            int frameBytes = 2 * mChannels;
            int off = 0;
            int idle = 0;
            while (off < len || eos) {
                int idx = mCodec.dequeueInputBuffer(10000);
                if (idx >= 0) {
                    ByteBuffer in = mCodec.getInputBuffer(idx);
                    in.clear();
                    int n = Math.min(in.remaining(), len - off);
                    n -= n % frameBytes;
                    in.put(pcm, off, n);
                    long pts = mFramesIn * 1000000L / mRate;
                    mFramesIn += n / frameBytes;
                    off += n;
                    boolean last = eos && off >= len;
                    mCodec.queueInputBuffer(idx, 0, n, pts, last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (last) {
                        return;
                    }
                    idle = 0;
                } else if (++idle > 500) {
                    throw new IOException("Encoder stalled");
                }
                drain(false);
            }
        }

        private void drain(boolean untilEos) throws IOException {
            int idle = 0;
            while (true) {
                int idx = mCodec.dequeueOutputBuffer(mInfo, untilEos ? 10000 : 0);
                if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    startMuxer();
                } else if (idx >= 0) {
                    ByteBuffer out = mCodec.getOutputBuffer(idx);
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                        out.position(mInfo.offset);
                        out.limit(mInfo.offset + mInfo.size);
                        if (mMuxer != null) {
                            startMuxer();
                            mMuxer.writeSampleData(mTrack, out, mInfo);
                        } else {
                            byte[] b = new byte[mInfo.size];
                            out.get(b);
                            if (mKind == AAC_ADTS) {
                                mRaw.write(adtsHeader(b.length));
                                mBytes += 7;
                            }
                            mRaw.write(b);
                        }
                        mBytes += mInfo.size;
                    }
                    mCodec.releaseOutputBuffer(idx, false);
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                    idle = 0;
                } else if (!untilEos || ++idle > 300) {
                    return;
                }
            }
        }

        private void startMuxer() {
            if (mMuxer != null && mTrack < 0) {
                mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
            }
        }

        private byte[] adtsHeader(int payload) {
            int sfi = 4;
            for (int i = 0; i < ADTS_RATES.length; i++) {
                if (ADTS_RATES[i] == mRate) {
                    sfi = i;
                }
            }
            int len = payload + 7;
            return new byte[] {(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (sfi << 2) | (mChannels >> 2)),
                    (byte) (((mChannels & 3) << 6) | (len >> 11)), (byte) (len >> 3),
                    (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC};
        }

        @Override
        long size() {
            return mBytes;
        }

        @Override
        void close() throws IOException {
            try {
                feed(mPcm, 0, true);
                drain(true);
            } finally {
                try {
                    mCodec.stop();
                } catch (RuntimeException ignored) {
                }
                mCodec.release();
                if (mMuxer != null) {
                    try {
                        if (mTrack >= 0) {
                            mMuxer.stop();
                        }
                    } catch (RuntimeException ignored) {
                        // nothing was written
                    }
                    mMuxer.release();
                }
                if (mRaw != null) {
                    mRaw.close();
                }
            }
        }
    }
}
