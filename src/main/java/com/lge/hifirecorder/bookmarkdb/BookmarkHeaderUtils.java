package com.lge.hifirecorder.bookmarkdb;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lge.utils.VRLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is server as utility class for reading from and writing to
 * bookmark headers
 */
class BookmarkHeaderUtils {
    /**
     * Name of the bookmark
     */
    final static String BOOKMARKNAME = "bookmarkName";

    /**
     * Position in file where bookmark was set
     */
    final static String BOOKMARKPOSITION = "pos";

    private static final String TAG = BookmarkHeaderUtils.class.getSimpleName();


    static JSONArray fetchBookmarkHeaders(String audioFile, String mimeType) {
        if (audioFile == null) {
            VRLog.d(TAG, "path is null");
            return null;
        }

        VRLog.d(TAG, "Path to fetch: " + audioFile);
        // Passing -1 asks for only the default area size if the bookmark area has to be created
        // during this read.
        long bookOffset = getBookmarkOffsetLong(audioFile, mimeType, -1);
        VRLog.d(TAG, "offset from getbookoffsetlong " + bookOffset);
        // The file is opened in "rw" mode even for reading, so this fails on files that cannot be
        // written.
        try (RandomAccessFile raf = new RandomAccessFile(audioFile, "rw")) {

            raf.seek(bookOffset);
            // The whole reserved area is read, and its trailing zero bytes become part of the
            // string given to the JSON parser.
            byte[] data = new byte[getBookmarkSize(audioFile)];
            raf.readFully(data);
            String jsonStr = new String(data);
            JSONArray jsonArray = new JSONArray(jsonStr);
            VRLog.d(TAG, " read data " + jsonArray.toString());

            return jsonArray;
        } catch (IOException | JSONException e) {
            VRLog.e(TAG, e.getMessage());
            /**
             * Return empty array in case of exception
             */
            return new JSONArray();
        }
    }

    /**
     * Extract bookmark size set by Encoder in audio file
     *
     * @param audioPath
     * @return bookmark size
     */
    static int getBookmarkSize(String audioPath) {
        int value = -1;

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audioPath);
            MediaFormat format = extractor.getTrackFormat(0);
            if (format.containsKey("audio-bookmark-size")) {
                value = format.getInteger("audio-bookmark-size");
                VRLog.d(TAG, "audio-bookmark-size = " + value);
            } else {
                VRLog.d(TAG, "no " + "audio-bookmark-size");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        // If the encoder stored no size, or the extractor failed, the default of 10000 bytes is
        // used.
        return (value == -1) ? 10000 : value;
    }

    /**
     * Extract offset set by Encoder in audio file
     *
     * @param audioPath
     * @return offset
     */
    static long getBookmarkOffsetLong(String audioPath, String mimeType, int bookmarkNum) {
        long value = -1l;
        if (audioPath == null) {
            VRLog.d(TAG, "path is null");
            return value;
        }
        File file = new File(audioPath);
        if (file == null || !file.exists()) {
            VRLog.d(TAG, "file not exists");
            return value;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audioPath);
            MediaFormat format = extractor.getTrackFormat(0);
            // An offset of -1, or no offset key, means the file has no bookmark area yet, and the
            // block below builds one.
            if (format.containsKey("bookmark-offset")) {
                value = format.getLong("bookmark-offset");
            } else {
                value = -1l;
            }

            if (value == -1l) {
                // This creates the area and writes it to the file, so looking up the offset can
                // change the file.
                value = new BookmarkBuilder(audioPath).createBookmark(getRequiredHeaderSize(bookmarkNum), mimeType);
                // BookmarkBuilder create a bookmark based on the audio file type and
                // returns start offset of the bookmark
                VRLog.d(TAG, "created new book at " + value);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        VRLog.d(TAG, audioPath + "position + " + value);
        return value;
    }

    static boolean isFileWithHeaders(String audioPath) {
        if (audioPath == null) {
            VRLog.d(TAG, "path is null");
            return false;
        }
        File file = new File(audioPath);
        if (file == null || !file.exists()) {
            VRLog.d(TAG, "file not exists");
            return false;
        }

        boolean value = false;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audioPath);
            MediaFormat format = extractor.getTrackFormat(0);
            long offset;
            if (format.containsKey("bookmark-offset")) {
                offset = format.getLong("bookmark-offset");
            } else {
                offset = -1l;
            }
            if (offset != -1l) {
                value = true;
            } else {
                value = false;
                VRLog.d(TAG, audioPath + " : No Header");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // An extractor failure counts as having headers, so callers will not try to add a new
            // area.
            value = true;
        } finally {
            extractor.release();
        }
        return value;
    }

    private static int getRequiredHeaderSize(int bookmarkNum) {
        int headerSize = 10000;

        VRLog.d(TAG, "requested bookmarks counts : " + bookmarkNum);
        // Each entry is budgeted at about 190 bytes. For example, 60 bookmarks need 4 + 118 + 100
        // + 11400 = 11622 bytes, while 50 or fewer always get 10000.
        if (bookmarkNum > 50) {
            // 4bytes of header + 2*(bookmarksCount-1) bytes for commas + 100 bytes for extra +
            // 190*bookmarksCount bytes for the bookmark entries
            headerSize = 4 + (bookmarkNum - 1) * 2 + 100 + 190 * bookmarkNum;
            VRLog.d(TAG, "required header size : " + headerSize);
        }
        // Default bookmark size is 10000 bytes
        if (headerSize < 10000) {
            headerSize = 10000;
        }
        
        return headerSize;
    }

    /**
     * Returns number of bookmarks set for the given audio file
     *
     * @param audioFile
     * @param mimeType
     * @return number of bookmarks. It returns -1 if the audio file path
     *         is null
     */
    public static int getBookmarksCount(String audioFile, String mimeType) {
        JSONArray jsonBookmarkHeaequared = BookmarkHeaderUtils.fetchBookmarkHeaders(audioFile,
                mimeType);

        // This is -1 only for a null path. An unreadable header counts as 0.
        return jsonBookmarkHeaequared == null ? -1 : jsonBookmarkHeaequared.length();
    }
}
