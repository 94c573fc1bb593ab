package com.lge.hifirecorder.bookmarkdb;

import com.lge.utils.VRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for appending the newly added bookmarks to the buffer and persist to the file during the save
 * operation
 * <p>Note: works only for one recording at a time</p>
 */
public class RecordingBookmarkHeader {
    private static String TAG = RecordingBookmarkHeader.class.getSimpleName();
    /**
     * This buffer is static, so bookmarks from every recording collect together until resetHeader
     * is called.
     */
    private static JSONArray bookmarkHeaderData = new JSONArray();
    private static RecordingBookmarkHeader instance = null;

    /**
     * The lazy creation is not synchronized, so two threads calling this at the same time can each
     * create an instance.
     */
    public static RecordingBookmarkHeader getInstance(){
        if (instance == null) {
            instance = new RecordingBookmarkHeader();
        }
        return instance;
    }

    private RecordingBookmarkHeader(){
    }

    /**
     * adds the Bookmarks to JSON array
     * @param bookmarkName: Name of the bookmark
     * @param pos: position of this bookmark
     * @return status of the operation
     */
    public boolean addBookmarkToJSON(String bookmarkName, long pos) {
        VRLog.d(TAG, "addBookmarkToJSON to book");
        JSONObject bookmark = new JSONObject();
        try {
            bookmark.put(BookmarkHeaderUtils.BOOKMARKNAME, bookmarkName);
            bookmark.put(BookmarkHeaderUtils.BOOKMARKPOSITION,
                    pos);
        } catch (JSONException e) {
            VRLog.e(TAG, e.getMessage());
            return false;
        }
        bookmarkHeaderData.put(bookmark);
        return true;
    }
    
    /**
     * Writes the buffered bookmarks to the header of the file
     * @param audioFile: file to which bookmarks needs to be written
     * @param mimeType: mime type of the given file
     */
    public void addBookmarkToHeader(File audioFile, String mimeType) {
        VRLog.d(TAG, audioFile + " jsonArray " + bookmarkHeaderData);
        // An empty buffer writes nothing, so the file's existing header is kept.
        if (bookmarkHeaderData != null && bookmarkHeaderData.length() > 0) {
            try (RandomAccessFile raf = new RandomAccessFile(audioFile, "rw")) {
                // The buffer size is passed so that an area created for this save fits all the
                // buffered entries.
                long offset = BookmarkHeaderUtils.getBookmarkOffsetLong(audioFile.getPath(),
                        mimeType,
                        bookmarkHeaderData.length());

                raf.seek(offset);

                VRLog.d(TAG, "bookmarks header is " + bookmarkHeaderData.toString());

                // The area is not zeroed first, so this assumes it is empty or holds shorter text.
                // The buffer is not cleared after writing.
                raf.write(bookmarkHeaderData.toString().getBytes());
            } catch (FileNotFoundException e) {
                VRLog.e(TAG, "File not found " + audioFile);
            } catch (IOException e) {
                VRLog.e(TAG, e.getMessage());
            }
        }
    }
    
    /**
     * Empty the created JSONArray
     */
    public void resetHeader(){
        bookmarkHeaderData = new JSONArray();
    }

}
