/*
 * Part of the stand-ins for the vendor's com.lge.media framework classes (not a vendor class
 * itself): reads an audio file as interleaved float PCM (-1..1) for MediaEditor and
 * MediaEditorRetriever. WAV and FLAC are decoded in plain Java; any other file goes through
 * Android's MediaExtractor and MediaCodec.
 */
package com.lge.media;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PcmReader gives every source the same pull interface. open picks Wav or Flac from the file
 * header and falls back to Codec for anything else. read fills interleaved floats in the range -1
 * to 1 and returns 0 at the end of the data. convert stacks a Converter on top of a reader to
 * change the rate or channel count. mTotalFrames stays -1 until a header, the container's duration
 * or probe's full read-through supplies it.
 */
abstract class PcmReader {
    int mRate;
    int mChannels;
    /** Bit depth of the source samples (16 for decoded compressed audio). */
    int mBits = 16;
    int mBitRate;
    String mMime;
    /** Frames in the file, or -1 while unknown. */
    long mTotalFrames = -1;
    String mPath;

    /** Reads up to maxFrames frames into buf; returns the frames read, 0 at the end. */
    abstract int read(float[] buf, int maxFrames) throws IOException;

    abstract void close();

    long skip(long frames) throws IOException {
        float[] buf = new float[4096 * Math.max(1, mChannels)];
        long done = 0;
        while (done < frames) {
            int n = read(buf, (int) Math.min(4096, frames - done));
            if (n <= 0) {
                break;
            }
            done += n;
        }
        return done;
    }

    long durationMs() {
        return (mRate > 0 && mTotalFrames > 0) ? mTotalFrames * 1000L / mRate : 0;
    }

    static PcmReader open(String path) throws IOException {
        PcmReader r = openFile(path);
        r.mPath = path;
        return r;
    }

    private static PcmReader openFile(String path) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (FileInputStream in = new FileInputStream(path)) {
            n = in.read(head);
        }
        if (n >= 12 && tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
            return new Wav(path);
        }
        if (n >= 4 && (tag(head, 0).equals("fLaC") || tag(head, 0).startsWith("ID3")) && Flac.isFlac(path)) {
            return new Flac(path);
        }
        return new Codec(path);
    }

    /** Opens the file once to learn its format and length, counting frames if the header does not say. */
    static PcmReader probe(String path) throws IOException {
        PcmReader r = open(path);
        try {
            if (r.mTotalFrames < 0) {
                float[] buf = new float[4096 * 8];
                long frames = 0;
                int n;
                while ((n = r.read(buf, 4096)) > 0) {
                    frames += n;
                }
                r.mTotalFrames = frames;
            }
        } finally {
            r.close();
        }
        return r;
    }

    /** Wraps src so that it delivers the given rate and channel count. */
    static PcmReader convert(PcmReader src, int rate, int channels) {
        if (src.mRate == rate && src.mChannels == channels) {
            return src;
        }
        return new Converter(src, rate, channels);
    }

    private static String tag(byte[] b, int off) {
        return new String(b, off, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------------------------------
    /** RIFF/WAVE with integer (8/16/24/32 bit) or float (32 bit) samples. */
    static final class Wav extends PcmReader {
        private final RandomAccessFile mFile;
        private long mDataStart;
        private long mDataEnd;
        private long mPos;
        private boolean mFloat;
        private int mFrameBytes;
        private byte[] mBytes = new byte[0];

        Wav(String path) throws IOException {
            mFile = new RandomAccessFile(path, "r");
            try {
                parse();
            } catch (IOException | RuntimeException e) {
                mFile.close();
                throw (e instanceof IOException) ? (IOException) e : new IOException(e);
            }
        }

        private void parse() throws IOException {
            long length = mFile.length();
            long pos = 12;
            int format = 0;
            while (pos + 8 <= length) {
                mFile.seek(pos);
                byte[] id = new byte[4];
                mFile.readFully(id);
                long size = le32(mFile) & 0xFFFFFFFFL;
                String name = tag(id, 0);
                if (name.equals("fmt ")) {
                    format = le16(mFile);
                    mChannels = le16(mFile);
                    mRate = le32(mFile);
                    mFile.skipBytes(6);
                    mBits = le16(mFile);
                    if (format == 0xFFFE && size >= 40) {
                        mFile.skipBytes(8);
                        format = le16(mFile);
                    }
                } else if (name.equals("data")) {
                    mDataStart = pos + 8;
                    if (size == 0 || size == 0xFFFFFFFFL || mDataStart + size > length) {
                        size = length - mDataStart;
                    }
                    mDataEnd = mDataStart + size;
                    break;
                }
                pos += 8 + size + (size & 1);
            }
            boolean ok = (format == 1 && (mBits == 8 || mBits == 16 || mBits == 24 || mBits == 32))
                    || (format == 3 && mBits == 32);
            if (!ok || mChannels <= 0 || mRate <= 0 || mDataStart == 0) {
                throw new IOException("Unsupported WAV file");
            }
            mFloat = format == 3;
            mFrameBytes = mChannels * mBits / 8;
            mTotalFrames = (mDataEnd - mDataStart) / mFrameBytes;
            mBitRate = mRate * mChannels * mBits;
            mMime = "audio/raw";
            mPos = mDataStart;
            mFile.seek(mPos);
        }

        @Override
        int read(float[] buf, int maxFrames) throws IOException {
            int frames = (int) Math.min(maxFrames, (mDataEnd - mPos) / mFrameBytes);
            if (frames <= 0) {
                return 0;
            }
            int len = frames * mFrameBytes;
            if (mBytes.length < len) {
                mBytes = new byte[len];
            }
            mFile.readFully(mBytes, 0, len);
            mPos += len;
            byte[] b = mBytes;
            int n = frames * mChannels;
            for (int i = 0, o = 0; i < n; i++) {
                switch (mBits) {
                    case 8:
                        buf[i] = ((b[o] & 0xFF) - 128) / 128f;
                        o += 1;
                        break;
                    case 16:
                        buf[i] = (short) ((b[o] & 0xFF) | (b[o + 1] << 8)) / 32768f;
                        o += 2;
                        break;
                    case 24:
                        buf[i] = (((b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | (b[o + 2] << 16))) / 8388608f;
                        o += 3;
                        break;
                    default:
                        int v = (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | ((b[o + 2] & 0xFF) << 16) | (b[o + 3] << 24);
                        buf[i] = mFloat ? Float.intBitsToFloat(v) : v / 2147483648f;
                        o += 4;
                        break;
                }
            }
            return frames;
        }

        @Override
        long skip(long frames) throws IOException {
            long n = Math.min(frames, (mDataEnd - mPos) / mFrameBytes);
            mPos += n * mFrameBytes;
            mFile.seek(mPos);
            return n;
        }

        @Override
        void close() {
            try {
                mFile.close();
            } catch (IOException ignored) {
            }
        }

        private static int le16(RandomAccessFile f) throws IOException {
            return f.readUnsignedByte() | (f.readUnsignedByte() << 8);
        }

        private static int le32(RandomAccessFile f) throws IOException {
            return le16(f) | (le16(f) << 16);
        }
    }

    // ---------------------------------------------------------------------------------------
    /** Native FLAC stream (all subframe types, all channel decorrelations). */
    static final class Flac extends PcmReader {
        private final InputStream mStream;
        private final BitIn mIn;
        private int[][] mBlock;
        private int mBlockLen;
        private int mBlockPos;
        private float mScale;

        static boolean isFlac(String path) throws IOException {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                return skipToMagic(in);
            }
        }

        /** Skips an ID3v2 tag if present; true if "fLaC" follows. */
        private static boolean skipToMagic(InputStream in) throws IOException {
            byte[] b = new byte[10];
            if (in.read(b, 0, 4) != 4) {
                return false;
            }
            if (b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                if (in.read(b, 4, 6) != 6) {
                    return false;
                }
                long size = ((b[6] & 0x7F) << 21) | ((b[7] & 0x7F) << 14) | ((b[8] & 0x7F) << 7) | (b[9] & 0x7F);
                if ((b[5] & 0x10) != 0) {
                    size += 10;
                }
                while (size > 0) {
                    long s = in.skip(size);
                    if (s <= 0) {
                        return false;
                    }
                    size -= s;
                }
                if (in.read(b, 0, 4) != 4) {
                    return false;
                }
            }
            return b[0] == 'f' && b[1] == 'L' && b[2] == 'a' && b[3] == 'C';
        }

        Flac(String path) throws IOException {
            mStream = new BufferedInputStream(new FileInputStream(path), 1 << 16);
            mIn = new BitIn(mStream);
            try {
                if (!skipToMagic(mStream)) {
                    throw new IOException("Not a FLAC file");
                }
                int maxBlock = 4096;
                boolean last;
                do {
                    last = mIn.bits(1) == 1;
                    int type = mIn.bits(7);
                    int length = mIn.bits(24);
                    if (type == 0) {
                        mIn.bits(16);
                        maxBlock = mIn.bits(16);
                        mIn.bits(24);
                        mIn.bits(24);
                        mRate = mIn.bits(20);
                        mChannels = mIn.bits(3) + 1;
                        mBits = mIn.bits(5) + 1;
                        long total = ((long) mIn.bits(4) << 32) | (mIn.bits(32) & 0xFFFFFFFFL);
                        mTotalFrames = total > 0 ? total : -1;
                        for (int i = 0; i < 16; i++) {
                            mIn.bits(8);
                        }
                        length -= 34;
                    }
                    for (int i = 0; i < length; i++) {
                        mIn.bits(8);
                    }
                } while (!last);
                if (mRate <= 0 || mChannels <= 0) {
                    throw new IOException("FLAC without STREAMINFO");
                }
                mBlock = new int[mChannels][Math.max(maxBlock, 16)];
                mBitRate = mRate * mChannels * mBits;
                mMime = "audio/flac";
            } catch (IOException | RuntimeException e) {
                close();
                throw (e instanceof IOException) ? (IOException) e : new IOException(e);
            }
        }

        @Override
        int read(float[] buf, int maxFrames) throws IOException {
            int done = 0;
            while (done < maxFrames) {
                if (mBlockPos >= mBlockLen && !decodeFrame()) {
                    break;
                }
                int n = Math.min(maxFrames - done, mBlockLen - mBlockPos);
                for (int i = 0; i < n; i++) {
                    for (int c = 0; c < mChannels; c++) {
                        buf[(done + i) * mChannels + c] = mBlock[c][mBlockPos + i] * mScale;
                    }
                }
                mBlockPos += n;
                done += n;
            }
            return done;
        }

        private boolean decodeFrame() throws IOException {
            mIn.align();
            int prev = mIn.byteOrEof();
            while (true) {
                if (prev < 0) {
                    return false;
                }
                int cur = mIn.byteOrEof();
                if (cur < 0) {
                    return false;
                }
                if (prev == 0xFF && (cur & 0xFE) == 0xF8) {
                    break;
                }
                prev = cur;
            }
            int bsCode = mIn.bits(4);
            int rateCode = mIn.bits(4);
            int chanCode = mIn.bits(4);
            int sizeCode = mIn.bits(3);
            mIn.bits(1);
            int first = mIn.bits(8);
            int extra = first >= 0xFE ? 6 : first >= 0xFC ? 5 : first >= 0xF8 ? 4
                    : first >= 0xF0 ? 3 : first >= 0xE0 ? 2 : first >= 0xC0 ? 1 : 0;
            for (int i = 0; i < extra; i++) {
                mIn.bits(8);
            }
            int blockSize;
            if (bsCode == 1) {
                blockSize = 192;
            } else if (bsCode >= 2 && bsCode <= 5) {
                blockSize = 576 << (bsCode - 2);
            } else if (bsCode == 6) {
                blockSize = mIn.bits(8) + 1;
            } else if (bsCode == 7) {
                blockSize = mIn.bits(16) + 1;
            } else if (bsCode >= 8) {
                blockSize = 256 << (bsCode - 8);
            } else {
                throw new IOException("Bad FLAC block size");
            }
            if (rateCode == 12) {
                mIn.bits(8);
            } else if (rateCode == 13 || rateCode == 14) {
                mIn.bits(16);
            }
            int[] sizes = {mBits, 8, 12, 0, 16, 20, 24, 32};
            int bps = sizes[sizeCode];
            if (bps == 0) {
                throw new IOException("Bad FLAC sample size");
            }
            mIn.bits(8); // CRC-8
            int channels = chanCode < 8 ? chanCode + 1 : 2;
            if (channels != mChannels || chanCode > 10) {
                throw new IOException("Bad FLAC channel assignment");
            }
            if (mBlock[0].length < blockSize) {
                mBlock = new int[mChannels][blockSize];
            }
            for (int c = 0; c < channels; c++) {
                boolean side = (chanCode == 8 && c == 1) || (chanCode == 9 && c == 0) || (chanCode == 10 && c == 1);
                subframe(mBlock[c], blockSize, bps + (side ? 1 : 0));
            }
            int[] a = mBlock[0];
            int[] b = channels > 1 ? mBlock[1] : null;
            for (int i = 0; i < blockSize && chanCode >= 8; i++) {
                if (chanCode == 8) {
                    b[i] = a[i] - b[i];
                } else if (chanCode == 9) {
                    a[i] = a[i] + b[i];
                } else {
                    int mid = (a[i] << 1) | (b[i] & 1);
                    int s = b[i];
                    a[i] = (mid + s) >> 1;
                    b[i] = (mid - s) >> 1;
                }
            }
            mIn.align();
            mIn.bits(16); // CRC-16
            mScale = 1f / (1L << (bps - 1));
            mBlockLen = blockSize;
            mBlockPos = 0;
            return true;
        }

        private void subframe(int[] out, int n, int bps) throws IOException {
            mIn.bits(1);
            int type = mIn.bits(6);
            int wasted = 0;
            if (mIn.bits(1) == 1) {
                wasted = 1;
                while (mIn.bits(1) == 0) {
                    wasted++;
                }
            }
            bps -= wasted;
            if (type == 0) {
                int v = mIn.signed(bps);
                for (int i = 0; i < n; i++) {
                    out[i] = v;
                }
            } else if (type == 1) {
                for (int i = 0; i < n; i++) {
                    out[i] = mIn.signed(bps);
                }
            } else if (type >= 8 && type <= 12) {
                int order = type - 8;
                for (int i = 0; i < order; i++) {
                    out[i] = mIn.signed(bps);
                }
                residual(out, n, order);
                for (int i = order; i < n; i++) {
                    switch (order) {
                        case 1:
                            out[i] += out[i - 1];
                            break;
                        case 2:
                            out[i] += 2 * out[i - 1] - out[i - 2];
                            break;
                        case 3:
                            out[i] += 3 * out[i - 1] - 3 * out[i - 2] + out[i - 3];
                            break;
                        case 4:
                            out[i] += 4 * out[i - 1] - 6 * out[i - 2] + 4 * out[i - 3] - out[i - 4];
                            break;
                        default:
                            break;
                    }
                }
            } else if (type >= 32) {
                int order = type - 31;
                for (int i = 0; i < order; i++) {
                    out[i] = mIn.signed(bps);
                }
                int precision = mIn.bits(4) + 1;
                int shift = mIn.signed(5);
                int[] coefs = new int[order];
                for (int i = 0; i < order; i++) {
                    coefs[i] = mIn.signed(precision);
                }
                residual(out, n, order);
                for (int i = order; i < n; i++) {
                    long sum = 0;
                    for (int j = 0; j < order; j++) {
                        sum += (long) coefs[j] * out[i - 1 - j];
                    }
                    out[i] += (int) (sum >> shift);
                }
            } else {
                throw new IOException("Reserved FLAC subframe type " + type);
            }
            if (wasted > 0) {
                for (int i = 0; i < n; i++) {
                    out[i] <<= wasted;
                }
            }
        }

        private void residual(int[] out, int n, int order) throws IOException {
            int method = mIn.bits(2);
            int paramBits = method == 0 ? 4 : 5;
            int escape = method == 0 ? 15 : 31;
            int partOrder = mIn.bits(4);
            int i = order;
            for (int p = 0; p < (1 << partOrder); p++) {
                int count = (n >> partOrder) - (p == 0 ? order : 0);
                int k = mIn.bits(paramBits);
                if (k == escape) {
                    int raw = mIn.bits(5);
                    for (int c = 0; c < count; c++) {
                        out[i++] = mIn.signed(raw);
                    }
                } else {
                    for (int c = 0; c < count; c++) {
                        int v = (mIn.unary() << k) | mIn.bits(k);
                        out[i++] = (v >>> 1) ^ -(v & 1);
                    }
                }
            }
        }

        @Override
        void close() {
            try {
                mStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** MSB-first bit reader. */
    static final class BitIn {
        private final InputStream mIn;
        private long mBuf;
        private int mCount;

        BitIn(InputStream in) {
            mIn = in;
        }

        int bits(int n) throws IOException {
            while (mCount < n) {
                int b = mIn.read();
                if (b < 0) {
                    throw new EOFException();
                }
                mBuf = (mBuf << 8) | b;
                mCount += 8;
            }
            mCount -= n;
            return (int) ((mBuf >>> mCount) & ((1L << n) - 1));
        }

        int signed(int n) throws IOException {
            if (n == 0) {
                return 0;
            }
            int v = bits(n);
            return (v << (32 - n)) >> (32 - n);
        }

        int unary() throws IOException {
            int q = 0;
            while (bits(1) == 0) {
                q++;
            }
            return q;
        }

        void align() {
            mCount -= mCount % 8;
        }

        /** Next byte (the reader must be byte aligned), or -1 at the end of the stream. */
        int byteOrEof() throws IOException {
            if (mCount >= 8) {
                return bits(8);
            }
            return mIn.read();
        }
    }

    // ---------------------------------------------------------------------------------------
    /** Any other file: MediaExtractor feeding a MediaCodec decoder (16-bit or float PCM out). */
    static final class Codec extends PcmReader {
        private final MediaExtractor mExtractor = new MediaExtractor();
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        private MediaCodec mDecoder;
        private boolean mInputDone;
        private boolean mOutputDone;
        private boolean mFloatPcm;
        private float[] mPending = new float[0];
        private int mPendingPos;
        private int mPendingLen;

        Codec(String path) throws IOException {
            try {
                mExtractor.setDataSource(path);
                int track = -1;
                for (int t = 0; t < mExtractor.getTrackCount() && track < 0; t++) {
                    String mime = mExtractor.getTrackFormat(t).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        track = t;
                    }
                }
                if (track < 0) {
                    throw new IOException("No audio track in " + path);
                }
                mExtractor.selectTrack(track);
                MediaFormat format = mExtractor.getTrackFormat(track);
                mMime = format.getString(MediaFormat.KEY_MIME);
                mRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    mBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                mDecoder = MediaCodec.createDecoderByType(mMime);
                mDecoder.configure(format, null, null, 0);
                mDecoder.start();
                fill(); // the decoder's output format is known from here on
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    mTotalFrames = format.getLong(MediaFormat.KEY_DURATION) * mRate / 1000000L;
                }
            } catch (IOException | RuntimeException e) {
                close();
                throw (e instanceof IOException) ? (IOException) e : new IOException(e);
            }
        }

        private void fill() throws IOException {
            int idle = 0;
            while (mPendingPos >= mPendingLen && !mOutputDone) {
                boolean progress = false;
                if (!mInputDone) {
                    int in = mDecoder.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer b = mDecoder.getInputBuffer(in);
                        b.clear();
                        int n = mExtractor.readSampleData(b, 0);
                        if (n < 0) {
                            mDecoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            mInputDone = true;
                        } else {
                            mDecoder.queueInputBuffer(in, 0, n, Math.max(0, mExtractor.getSampleTime()), 0);
                            mExtractor.advance();
                        }
                        progress = true;
                    }
                }
                int out = mDecoder.dequeueOutputBuffer(mInfo, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat f = mDecoder.getOutputFormat();
                    if (f.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        mRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (f.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        mChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    mFloatPcm = f.containsKey(MediaFormat.KEY_PCM_ENCODING)
                            && f.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT;
                    progress = true;
                } else if (out >= 0) {
                    ByteBuffer b = mDecoder.getOutputBuffer(out);
                    b.position(mInfo.offset);
                    b.limit(mInfo.offset + mInfo.size);
                    b.order(ByteOrder.nativeOrder());
                    int n = mFloatPcm ? mInfo.size / 4 : mInfo.size / 2;
                    if (mPending.length < n) {
                        mPending = new float[n];
                    }
                    for (int i = 0; i < n; i++) {
                        mPending[i] = mFloatPcm ? b.getFloat() : b.getShort() / 32768f;
                    }
                    mPendingPos = 0;
                    mPendingLen = n - n % Math.max(1, mChannels);
                    mDecoder.releaseOutputBuffer(out, false);
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mOutputDone = true;
                    }
                    progress = true;
                }
                idle = progress ? 0 : idle + 1;
                if (idle > 500) {
                    throw new IOException("Decoder stalled");
                }
            }
        }

        @Override
        int read(float[] buf, int maxFrames) throws IOException {
            fill();
            int frames = Math.min(maxFrames, (mPendingLen - mPendingPos) / Math.max(1, mChannels));
            if (frames <= 0) {
                return 0;
            }
            System.arraycopy(mPending, mPendingPos, buf, 0, frames * mChannels);
            mPendingPos += frames * mChannels;
            return frames;
        }

        @Override
        void close() {
            if (mDecoder != null) {
                try {
                    mDecoder.stop();
                } catch (RuntimeException ignored) {
                }
                mDecoder.release();
                mDecoder = null;
            }
            mExtractor.release();
        }
    }

    // ---------------------------------------------------------------------------------------
    /** Linear-interpolation resampler and channel mapper over another reader. */
    static final class Converter extends PcmReader {
        private final PcmReader mSrc;
        private final int mSrcChannels;
        private final double mStep;
        private float[] mBuf = new float[0];
        private final float[] mTmp;
        private int mLen;
        private double mPos;
        private boolean mEnd;

        Converter(PcmReader src, int rate, int channels) {
            mSrc = src;
            mSrcChannels = src.mChannels;
            mRate = rate;
            mChannels = channels;
            mBits = src.mBits;
            mBitRate = src.mBitRate;
            mMime = src.mMime;
            mStep = (double) src.mRate / rate;
            mTotalFrames = src.mTotalFrames < 0 ? -1 : (long) (src.mTotalFrames / mStep);
            mTmp = new float[4096 * mSrcChannels];
        }

        @Override
        int read(float[] out, int maxFrames) throws IOException {
            int done = 0;
            while (done < maxFrames) {
                int i0 = (int) mPos;
                if (i0 + 1 >= mLen) {
                    if (mEnd || !refill()) {
                        mEnd = true;
                        break;
                    }
                    continue;
                }
                float frac = (float) (mPos - i0);
                for (int c = 0; c < mChannels; c++) {
                    float a = mBuf[i0 * mChannels + c];
                    float b = mBuf[(i0 + 1) * mChannels + c];
                    out[done * mChannels + c] = a + (b - a) * frac;
                }
                done++;
                mPos += mStep;
            }
            return done;
        }

        private boolean refill() throws IOException {
            int keep = Math.max(0, mLen - (int) mPos);
            System.arraycopy(mBuf, (mLen - keep) * mChannels, mBuf, 0, keep * mChannels);
            mPos -= mLen - keep;
            mLen = keep;
            int n = mSrc.read(mTmp, 4096);
            if (n <= 0) {
                return false;
            }
            if (mBuf.length < (mLen + n) * mChannels) {
                float[] b = new float[(mLen + n) * mChannels * 2];
                System.arraycopy(mBuf, 0, b, 0, mLen * mChannels);
                mBuf = b;
            }
            for (int i = 0; i < n; i++) {
                int o = (mLen + i) * mChannels;
                int s = i * mSrcChannels;
                if (mChannels == 1 && mSrcChannels > 1) {
                    float sum = 0;
                    for (int c = 0; c < mSrcChannels; c++) {
                        sum += mTmp[s + c];
                    }
                    mBuf[o] = sum / mSrcChannels;
                } else {
                    for (int c = 0; c < mChannels; c++) {
                        mBuf[o + c] = mTmp[s + c % mSrcChannels];
                    }
                }
            }
            mLen += n;
            return true;
        }

        @Override
        void close() {
            mSrc.close();
        }
    }

    /** Waits in real time (SystemClock.sleep would move a test clock). */
    static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
