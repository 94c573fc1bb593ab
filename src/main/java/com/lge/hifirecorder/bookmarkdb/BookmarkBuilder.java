package com.lge.hifirecorder.bookmarkdb;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.lge.hifirecorder.utils.VRConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reserves zero-filled space for a bookmark inside an M4A, FLAC or WAV file and returns the file
 * offset where that space starts, so the caller can fill it in later.
 */
public class BookmarkBuilder {

    private static final String LOG_TAG = "BookmarkBuilder";
    private static final int NO_WAFM_BLOCK = -1000;

    private static final String BOOKMARK_ID = "LGBM";

    private RandomAccessFile mFh;
    private String mPath;
    private int mSize;

    BookmarkBuilder(String path) {
        Log.i(LOG_TAG, "BookmarkBuilder " + path);
        mPath = path;
    }

    /**
     * Returns -1 for an unsupported mime type. Otherwise the result points just past the format's
     * own header, at the first of the size zero bytes.
     */
    public long createBookmark(int size, String mimeType) throws IOException {
        Log.v(LOG_TAG, "createBookmark " + size);

        mSize = size;

        if (VRConfig.isM4aFileMimeType(mimeType)) {
            return createBookmarkM4A();
        } else if (mimeType.equals("audio/flac")) {
            return createBookmarkFLAC();
        } else if (VRConfig.isWavFileMimeType(mimeType)) {
            return createBookmarkWAV();
        } else {
            Log.e(LOG_TAG, "Not support");
            return -1;
        }
    }

    private long createBookmarkM4A() throws IOException {
        Log.v(LOG_TAG, "createBookmarkM4A");

        // Write bookmark box at the end of file
        long bookmarkOffset = 0;
        mFh = getFileHandle();
        try {
            bookmarkOffset = seekToFileEnd();
            writeLGBM_Box();
        }
        // Ensure file is always closed
        finally {
            mFh.close();
        }
        // Skip box size(4) + "LGBM"(4) + zero(4)
        bookmarkOffset += 12;
        Log.v(LOG_TAG, "createBookmarkM4A " + bookmarkOffset);
        return bookmarkOffset;
    }

    private long createBookmarkFLAC() throws IOException {
        Log.v(LOG_TAG, "createBookmarkFLAC");

        long bookmarkOffset = 0;
        try {
            bookmarkOffset = buildFLACBookmark();
        }
        // Ensure file is always closed
        finally {
            if (mFh != null) {
                mFh.close();
            }
        }
        return bookmarkOffset;
    }

    private long buildFLACBookmark() throws IOException {
        // Get the size of the padding block
        long paddingSize = getPropertiesLong(mPath, "flac-padding-size");

        // -1 is also what getPropertiesLong returns when the extractor fails, so an unreadable
        // file takes this path too.
        if (paddingSize == -1) {
            Log.w(LOG_TAG, "Padding block does not exist. Generate padding block");
            paddingSize = generatePadding();

            // We cannot create padding block. Rebuild file to insert the LGBM block
            if (paddingSize == NO_WAFM_BLOCK) {
                Log.w(LOG_TAG, "Fail to create padding block. Rebuild FLAC header");
                long bookmarkOffset = reBuildFLAC();
                // Skip block header(4) + "LGBM"(4)
                return bookmarkOffset + 8;
            }
        }

        // The LGBM block needs its own 4-byte header, 4 bytes of "LGBM" and size bytes, and the
        // remaining padding needs a 4-byte header. That is why 8 bytes of overhead are subtracted
        // when the rest of the padding is written.
        if (paddingSize < mSize + 8) {
            Log.w(LOG_TAG, "Padding block size " + paddingSize + " is small. Increase padding size");
            paddingSize = increasePadding((int) paddingSize);
            // We cannot increase padding block. Rebuild file to insert the LGBM block
            if (paddingSize == -1) {
                Log.w(LOG_TAG, "Fail to increase padding block. Rebuild FLAC header");
                long bookmarkOffset = reBuildFLAC();
                // Skip block header(4) + "LGBM"(4)
                return bookmarkOffset + 8;
            }
        }

        // The bookmark block takes over the start of the padding block. The shortened padding
        // header that follows keeps the metadata chain continuous.
        long bookmarkOffset = seekToPaddingBlock();
        writeLGBM_Block(mSize);
        // Write the rest padding size
        writePaddingBlock((int) paddingSize - (mSize + 8));

        // Skips the block header (4) and "LGBM" (4). For example, a padding header at offset 42
        // gives a payload at 50.
        bookmarkOffset += 8;
        Log.v(LOG_TAG, "createBookmarkFLAC " + bookmarkOffset);
        return bookmarkOffset;
    }

    private long createBookmarkWAV() throws IOException {
        Log.v(LOG_TAG, "createBookmarkWAV");

        // Write bookmark box at the end of file
        long bookmarkOffset = 0;
        mFh = getFileHandle();
        try {
            bookmarkOffset = seekToFileEnd();
            writeLGBM_Chunk();
            // The LIST size is fixed before the RIFF size, but both are written after the chunk is
            // appended at the file end. Both rely on sizes the extractor reads from the file
            // before it grew.
            modifyLISTsize();
            modifyRIFFsize();
        }
        // Ensure file is always closed
        finally {
            mFh.close();
        }
        // Skips "LGBM" (4) and the little-endian size (4).
        bookmarkOffset += 8;
        Log.v(LOG_TAG, "createBookmarkWAV " + bookmarkOffset);
        return bookmarkOffset;
    }

    private RandomAccessFile getFileHandle() throws FileNotFoundException {
        File file = new File(mPath);
        // The check stops RandomAccessFile in "rw" mode from silently creating an empty file.
        if (!file.exists()) throw new FileNotFoundException();

        return new RandomAccessFile(file, "rw");
    }

    private long seekToFileEnd() throws IOException {
        long fileSize = mFh.length();
        mFh.seek(fileSize);
        return fileSize;
    }

    private long getPropertiesLong(String path, String propertyKey) {
        MediaExtractor extractor = new MediaExtractor();
        // Stays -1 when the key is absent or the extractor throws, so -1 means "unknown" to every
        // caller.
        long result = -1;

        try {
            extractor.setDataSource(path);
            MediaFormat mediaFormat = extractor.getTrackFormat(0);

            if (mediaFormat.containsKey(propertyKey)) {
                result = mediaFormat.getLong(propertyKey);
                Log.d(LOG_TAG, propertyKey + " = " + result);
            } else {
                Log.d(LOG_TAG, "no " + propertyKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return result;
    }

    // Write meta data storing LG bookmark
    private void writeLGBM_Box() throws IOException {
        // The box size counts its own 4-byte size field, "LGBM" and the zero word. For example,
        // size 100 gives 112.
        mFh.writeInt(mSize + 12);
        mFh.write(BOOKMARK_ID.getBytes());
        mFh.writeInt(0);
        byte[] zero = new byte[mSize];
        mFh.write(zero);
    }

    // Opens the file positioned at the padding block header; the caller closes it
    private long seekToPaddingBlock() throws IOException {
        long paddingOffset = getPropertiesLong(mPath, "flac-padding-offset");
        // Go back 4 bytes to include header
        paddingOffset -= 4;
        Log.v(LOG_TAG, "seekToPaddingBlock " + paddingOffset);

        mFh = getFileHandle();
        mFh.seek(paddingOffset);

        return paddingOffset;
    }

    // Write LG bookmark block
    // 1 byte block type 0x02 (not the last meta data block)
    // 3 byte block length (4 byte "LGBM" + body)
    // body "LGBM"
    // body dummy data
    private void writeLGBM_Block(int size) throws IOException {
        // Only the low 24 bits fit into a FLAC block length, so size + 4 must stay below 2^24.
        int lenght = (size + 4) & 0x00FFFFFF; // Block length is 24 bits
        int header = (0x02000000) | lenght; // Block type 0x02
        mFh.writeInt(header);
        mFh.write(BOOKMARK_ID.getBytes());
        byte[] zero = new byte[size];
        mFh.write(zero);
    }

    // 1 byte block type (1(last meta data block)/000 0001 (PADDING) = 0x81
    // 3 byte block length
    // body padding block (zeros)
    private void writePaddingBlock(int paddingSize) throws IOException {
        if(paddingSize < 0) {
            Log.e(LOG_TAG, "Padding block size is negative " + paddingSize);
            return;
        }

        int lenght = paddingSize & 0x00FFFFFF; // Block length is 24 bits
        // The length covers only the body, so the body bytes left in place after this header form
        // the padding block. Setting the top bit marks this block as the last metadata block.
        int header = (0x80000000) | (FLACMeta.METADATA_BLOCK_PADDING << 24) | lenght;
        mFh.writeInt(header);
    }

    private long generatePadding() throws IOException {
        Log.v(LOG_TAG, "generatePadding");

        FLACMeta flacMeta;
        try {
            flacMeta = new FLACMeta(mPath);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Parse error");
            e.printStackTrace();
            return -1;
        }

        long wafmPos = flacMeta.mWafmPos;
        int totalSize = flacMeta.mWafmSize;

        Log.v(LOG_TAG, "wafmPos " + wafmPos + " totalSize " +totalSize);
        if (wafmPos == -1) {
            Log.e(LOG_TAG, "No wafm block. Cannot generate padding block");
            return NO_WAFM_BLOCK;
        }

        mFh = getFileHandle();
        // Get size of wafm
        mFh.seek(wafmPos + 8); // header and id
        int wafmSize = mFh.readInt();
        wafmSize *= 2; // wafmSize was written as half
        wafmSize += 8; // header
        Log.v(LOG_TAG, "wafmSize " + wafmSize);

        // The space left over from the wafm block becomes a padding block with its own 4-byte
        // header. For example, a total of 1000 and a wafm size of 808 leave 188.
        int paddingSize = totalSize - (wafmSize + 4);
        Log.v(LOG_TAG, "paddingSize " + paddingSize);
        if(paddingSize < 0) {
            Log.e(LOG_TAG, "Padding size " + paddingSize + " Cannot generate padding block");
            return paddingSize;
        }

        // Mark wafm as FLAC metadata block
        mFh.seek(wafmPos);
        // The block type goes in the top byte and the 24-bit length below it. The last flag stays
        // clear because a padding block follows.
        int header = (FLACMeta.METADATA_BLOCK_WAFM << 24) | wafmSize;
        mFh.writeInt(header);

        // Write the padding block
        mFh.skipBytes(wafmSize);
        writePaddingBlock(paddingSize);

        mFh.close();

        Log.v(LOG_TAG, "~generatePadding");
        return paddingSize;
    }

    private long increasePadding(int paddingSize) throws IOException {
        Log.v(LOG_TAG, "increasePadding");

        // This is how many bytes the padding must gain to hold mSize + 8.
        int diff = mSize + 8 - paddingSize;
        Log.v(LOG_TAG, "diff " + diff);
        FLACMeta flacMeta;
        try {
            flacMeta = new FLACMeta(mPath);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Parse error");
            e.printStackTrace();
            return -1;
        }

        long wafmPos = flacMeta.mWafmPos;
        int wafmSize = flacMeta.mWafmSize;

        Log.v(LOG_TAG, "wafmPos " + wafmPos + " wafmSize " + wafmSize);
        if (wafmPos == -1) {
            Log.e(LOG_TAG, "No wafm block. Cannot generate padding block");
            return -1;
        }

        // The wafm block shrinks by exactly the amount the padding grows, so the total metadata
        // length stays the same.
        wafmSize -= diff;

        // The same rule as in generatePadding: the stored value is the size without the 8-byte
        // header, halved.
        int wafmSize1 = (wafmSize - 8) / 2; // header removed and stored as half
        mFh = getFileHandle();

        mFh.seek(wafmPos);
        int header = (FLACMeta.METADATA_BLOCK_WAFM << 24) | wafmSize;
        mFh.writeInt(header);

        mFh.skipBytes(4); // id
        mFh.writeInt(wafmSize1);

        // The file pointer now sits at wafmPos + 12. Skipping wafmSize - 8 lands on the new
        // padding header at wafmPos + 4 + wafmSize.
        mFh.skipBytes(wafmSize - 8);
        paddingSize += diff;
        writePaddingBlock(paddingSize);

        mFh.close();

        Log.v(LOG_TAG, "~increasePadding");
        return paddingSize;
    }

    /*
     Rebuild the file with the LGBM block inserted in front of the padding block,
     or right after STREAMINFO when there is no padding block.
     Returns the offset of the inserted block.
     */
    private long reBuildFLAC() throws IOException {
        Log.v(LOG_TAG, "reBuildFLAC");

        String tempPath = mPath + "_";
        File inFile = new File(mPath);
        File outFile = new File(tempPath);
        FileInputStream fileInputStream = new FileInputStream(inFile);
        FileOutputStream fileOutputStream = new FileOutputStream(outFile);

        FileChannel inChannel = fileInputStream.getChannel();
        FileChannel outChannel = fileOutputStream.getChannel();

        Log.v(LOG_TAG, "Copy header");
        // Copy up to the insertion point
        long headerSize = getPropertiesLong(mPath, "flac-padding-offset");
        boolean afterStreamInfo = false;

        if (headerSize == -1) {
            Log.w(LOG_TAG, "Padding block does not exist. Create bookmark header after STREAMINFO.");
            // Use the end of STREAMINFO: "fLaC"(4) + header(4) + body(34), plus the 4 bytes taken off below
            headerSize = 46;
            afterStreamInfo = true;
        }

        // Go back 4 bytes to include the block header
        headerSize -= 4;
        inChannel.transferTo(0, headerSize, outChannel);

        // When STREAMINFO was the last metadata block, the bookmark block that now follows it
        // takes over its last-block flag.
        int lastFlag = 0;
        if (afterStreamInfo) {
            ByteBuffer type = ByteBuffer.allocate(1);
            inChannel.read(type, 4);
            if ((type.get(0) & 0x80) != 0) {
                lastFlag = 0x80000000;
                outChannel.write(ByteBuffer.wrap(new byte[] {(byte) (type.get(0) & 0x7F)}), 4);
            }
        }

        Log.v(LOG_TAG, "Write LGBM");
        // Write bookmark box
        int lenght = (mSize + 4) & 0x00FFFFFF; // Block length is 24 bits
        int header = lastFlag | (0x02000000) | lenght; // Block type 0x02
        byte[] headerByte = ByteBuffer.allocate(4).putInt(header).array();
        fileOutputStream.write(headerByte);
        fileOutputStream.write(BOOKMARK_ID.getBytes());
        byte[] zero = new byte[mSize];
        fileOutputStream.write(zero);

        Log.v(LOG_TAG, "Copy frame");
        // Copy the rest of the file
        inChannel.transferTo(headerSize, inChannel.size() - headerSize, outChannel);

        outChannel.close();
        inChannel.close();
        fileOutputStream.close();
        fileInputStream.close();

        // The rebuilt file replaces the recording only when the move succeeds; otherwise the
        // recording stays as it was.
        if (!outFile.renameTo(inFile)) {
            outFile.delete();
            throw new IOException("Cannot replace " + mPath);
        }

        Log.v(LOG_TAG, "~reBuildFLAC");
        return headerSize;
    }

    // Write meta data storing LG bookmark
    private void writeLGBM_Chunk() throws IOException {
        mFh.write(BOOKMARK_ID.getBytes());
        // WAV chunk sizes are little-endian, while RandomAccessFile writes big-endian, so the
        // bytes are reversed.
        mFh.writeInt(Integer.reverseBytes(mSize));
        byte[] zero = new byte[mSize];
        mFh.write(zero);
    }

    // Write LIST chunk size at the start of LIST chunk
    private void modifyLISTsize() throws IOException {
        long lISToffset = getPropertiesLong(mPath, "wav-LIST-offset");
        long lISTSize = getPropertiesLong(mPath, "wav-LIST-size");

        Log.v(LOG_TAG, "LIST offset " + lISToffset + " size " + lISTSize);

        // The extractor reports where the LIST data starts, and its size field sits in the 4 bytes
        // before that.
        mFh.seek(lISToffset - 4); // Offset is start of data
        // The LIST size grows by the whole bookmark chunk: 4 bytes of id, 4 bytes of size and
        // mSize bytes of data.
        mFh.writeInt(Integer.reverseBytes((int) (lISTSize + mSize + 8)));  // Add bookmark box size (id + size + data)
    }

    // Write total file size minus 8 (id + size)
    private void modifyRIFFsize() throws IOException {
        // Skip RIFF chunk id
        mFh.seek(4);

        long riffSize = getPropertiesLong(mPath, "wav-RIFF-size");
        Log.v(LOG_TAG, "RIFF size " + riffSize);

        mFh.writeInt(Integer.reverseBytes((int)(riffSize + mSize + 8))); // Add bookmark box to size (id + size + data)
    }

    class FLACMeta {

        private static final String TAG = "FLACMeta";

        private static final int METADATA_BLOCK_PADDING = 1;

        // Metadata block type holding the wafm data
        private static final int METADATA_BLOCK_WAFM = 2;

        private final RandomAccessFile mFh;
        long mWafmPos = -1;
        int mWafmSize = -1;

        /**
         * The file is read once, and the handle is closed whether or not parsing succeeds.
         */
        FLACMeta(String path) throws Exception {
            Log.i(TAG, "FLACMeta " + path);
            mFh = new RandomAccessFile(new File(path), "r");
            try {
                parseMetaData();
            } finally {
                close();
            }
        }

        public void close() {
            Log.v(TAG, "close");

            try {
                mFh.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void parseMetaData() throws Exception {
            Log.v(TAG, "parseMetaData");

            int header = mFh.readInt();
            // This constant is "fLaC" read as a big-endian int.
            if (header != 0x664C6143) {
                // Does not begin with 'fLaC'
                throw new Exception("Invalid magic string");
            }
            boolean last;
            do {
                long position = mFh.getFilePointer();

                header = mFh.readInt();
                last = (header & 0x80000000) != 0;
                // Bits 24-30 hold the block type, and the top bit is the last-block flag.
                int type = (header & 0x7F000000) >> 24;
                int length = header & 0x00FFFFFF;
                byte[] data = new byte[length];
                mFh.read(data);

                String str = null;
                if (type == METADATA_BLOCK_WAFM) {
                    str = new String(data, 0, 4);
                    // Of the type-2 blocks, only one whose body begins with "wafm" is recorded. If
                    // there are several, the last one wins.
                    if (str.equals("wafm")) {
                        mWafmPos = position;
                        mWafmSize = length;
                        Log.v(TAG, "mWafmPos " + mWafmPos + " mWafmSize " + mWafmSize);
                    }
                }
                Log.v(TAG, "METADATA_BLOCK 0x" + (last ? '8' : '0') + type +
                        (str == null ? "" : " id:" + str) + " length:" + length);

            } while (!last);
        }
    }
}
