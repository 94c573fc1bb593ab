package com.lge.hifirecorder.bookmarkdb;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for managing bookmark header. Modifications of
 * existing bookmark headers are served from a dedicated handler thread.
 */
public class BookmarkHeader {
    private static final String TAG = BookmarkHeader.class.getSimpleName();
    private HandlerThread mHeaderHandlerThread = null;
    private Handler mBMHeaderHandler;
    private int mCurrentExpanedFilePos = -1;
    private int mCurrentPlayFilePos = -1;

    public void setCurrentExpanedFilePos(int currentExpanedFilePos) {
        this.mCurrentExpanedFilePos = currentExpanedFilePos;
    }

    public void setCurrentPlayFilePos(int currentPlayFilePos) {
        this.mCurrentPlayFilePos = currentPlayFilePos;
    }

    /**
     * The header thread is started when none is running, or when no file is expanded, none is
     * playing, or both refer to the same file. Otherwise the running thread and handler are left
     * as they are.
     */
    public void init() {
        if (!isThreadAlive() || mCurrentExpanedFilePos == -1 || mCurrentPlayFilePos == -1 || mCurrentExpanedFilePos == mCurrentPlayFilePos) {
            mHeaderHandlerThread = new HandlerThread(TAG);
            mHeaderHandlerThread.start();

            VRLog.d(TAG, "init header and start thread " + mHeaderHandlerThread.getId());
            Looper mLooper = mHeaderHandlerThread.getLooper();
            mBMHeaderHandler = new Handler(mLooper);
        }
    }

    /**
     * Quit header thread. This thread must be alive to update /fetch the
     * bookmarks
     */
    public void quitHeaderThread() {
        VRLog.d(TAG, "mCurrentExpanedFilePos: " + mCurrentExpanedFilePos
                + " mCurrentPlayFilePos: " + mCurrentPlayFilePos);
        // When the playing and expanded files are the same file, the thread stays alive, because
        // both views still post header work to it.
        if (mCurrentPlayFilePos == mCurrentExpanedFilePos) {
            return;
        }

        if (mHeaderHandlerThread != null && mHeaderHandlerThread.isAlive()) {
            VRLog.d(TAG, "quit thread " + mHeaderHandlerThread.getId());
            // quitSafely lets messages that are already due run first, so a queued write is not
            // dropped when the thread stops.
            mHeaderHandlerThread.quitSafely();
        } else {
            VRLog.i(TAG, "Bookmark Header Handler Thread was not running");
        }
    }

    public boolean isThreadAlive() {
        return mHeaderHandlerThread != null && mHeaderHandlerThread.isAlive();
    }

    /**
     * This can be null until init has created the handler, and callers dereference it without
     * checking.
     */
    Handler getmHeaderHandler() {
        return mBMHeaderHandler;
    }

    /**
     * Add bookmark to header after bookmark is added to audio file at Position.
     *
     * @param context
     * @param audioFilePath
     * @param bookmarkName
     * @param position
     */
    public void addBookmarkToHeader(Context context, String audioFilePath,
                                    String bookmarkName, long position) {
        // Writes are posted to the header thread so that every header change runs in order on one
        // thread and no file write blocks the caller.
        if (mBMHeaderHandler != null) {
            mBMHeaderHandler.post(new WriterRunnable(context, audioFilePath, bookmarkName,
                    position));
        } else {
            VRLog.e(TAG, "bookmark header handler not initiated");
        }
    }

    public int getBookmarksCount(String audioFile, String mimeType) {
        return BookmarkHeaderUtils.getBookmarksCount(audioFile, mimeType);
    }

    /**
     * Reads the current header array, appends one entry and writes the whole array back at the
     * bookmark offset.
     */
    private class WriterRunnable implements Runnable {


        String mAudioFilePath;
        String mBookmarkName;
        String mMimeType;

        private JSONArray mBookmarkHeaderData;

        long mPosition;


        WriterRunnable(Context context, String audioFilePath, String bookmarkName,
                long position) {
            mAudioFilePath = audioFilePath;
            mBookmarkName = bookmarkName;
            mPosition = position;
            // The mime type is looked up here on the posting thread, not in run.
            mMimeType = VRFileDbUtils.getMimeType(context, audioFilePath);
        }

        @Override
        public void run() {
            // Only a null path gives null here; a read or parse failure gives an empty array, so
            // the new bookmark then replaces whatever the header held.
            mBookmarkHeaderData = BookmarkHeaderUtils.fetchBookmarkHeaders(mAudioFilePath,
                    mMimeType);
            if (mBookmarkHeaderData == null) {
                VRLog.d(TAG, "appendToBookmarkHeader :: mBookmarkHeaderData is null");
                return;
            }
            JSONObject newBookmark = appendToBookmarkHeader();
            if (newBookmark != null) {
                mBookmarkHeaderData.put(newBookmark);
            } else {
                VRLog.e(TAG, "new bookmark json is null");
                return;
            }
            VRLog.d(TAG, "write to book");
            try (RandomAccessFile raf = new RandomAccessFile(mAudioFilePath, "rw")) {
                // The new length goes to the offset lookup so that, if the file has no bookmark
                // area yet, one is created large enough for this many entries.
                long offset = BookmarkHeaderUtils.getBookmarkOffsetLong(mAudioFilePath,
                        mMimeType,
                        mBookmarkHeaderData.length());
                raf.seek(offset);

                // Only the bytes of the JSON text are written. Since the array only grows, the
                // text is never shorter than what was stored before.
                raf.write(mBookmarkHeaderData.toString().getBytes());
            } catch (FileNotFoundException e) {
                VRLog.e(TAG, "File not found " + mAudioFilePath);
            } catch (IOException e) {
                VRLog.e(TAG, e.getMessage());
            }
        }

        /**
         * Builds the JSON entry for the new bookmark.
         *
         * @return the bookmark entry
         */
        private JSONObject appendToBookmarkHeader() {
            // On a JSONException the partly filled object is still returned, not null.
            JSONObject bookmark = null;
            try {
                bookmark = new JSONObject();

                bookmark.put(BookmarkHeaderUtils.BOOKMARKNAME, mBookmarkName);
                bookmark.put(BookmarkHeaderUtils.BOOKMARKPOSITION,
                        mPosition);

            } catch (JSONException e) {
                VRLog.e(TAG, e.getMessage());
            }
            return bookmark;
        }
    }

    /**
     * Deletes Bookmark at given position from the header of the file.
     */
    private static class DeleterRunnable implements Runnable {

        String mPath;
        long mPosition;
        String mMimeType;



        public DeleterRunnable(String path, String mimeType, long position) {
            mPath = path;
            mPosition = position;
            mMimeType = mimeType;
        }

        @Override
        public void run() {
            JSONArray jsonArray = BookmarkHeaderUtils.fetchBookmarkHeaders(mPath, mMimeType);

            VRLog.d(TAG, mPath + " deletepos " + mPosition);
            // An empty or missing header means there is nothing to delete, so the file is left
            // untouched.
            if (jsonArray == null || jsonArray.length() <= 0) {
                VRLog.d(TAG, "No bookmark exists");
                return;
            }
            jsonArray = checkAndDeleteIfBookmarkExists(jsonArray, mPosition);

            if (jsonArray == null) {
                VRLog.i(TAG, "Mentioned bookmark does not exists");
                return;
            }
            VRLog.d(TAG, mPath + " jsonArray " + jsonArray);
            // This is always true here because the array was already checked for null, so an array
            // emptied by the delete is still written as "[]".
            if (jsonArray != null && jsonArray.length() >= 0) {
                try (RandomAccessFile raf = new RandomAccessFile(mPath, "rw")) {
                    long offset = BookmarkHeaderUtils.getBookmarkOffsetLong(mPath, mMimeType,
                            jsonArray.length());
                    raf.seek(offset);
                    VRLog.d(TAG, "bookmarks header is " + jsonArray.toString());
                    // Because the text shrinks after a delete, the old area is zeroed first so no
                    // stale JSON is left after the new text. This covers the area size that the
                    // encoder set, or the default of 10000 bytes, the same bytes a read takes.
                    byte[] zeroData = new byte[BookmarkHeaderUtils.getBookmarkSize(mPath)];
                    raf.write(zeroData);

                    // After clearing all bookmarks, go back to start of
                    // bookmarks headers and write the updated headers to file
                    // again
                    raf.seek(offset);
                    raf.write(jsonArray.toString().getBytes());
                } catch (FileNotFoundException e) {
                    VRLog.e(TAG, "File not found " + mPath);
                } catch (IOException e) {
                    VRLog.e(TAG, e.getMessage());
                }
            }
        }

        /**
         * Deletes Bookmark at given position from jsonArray.
         * @param jsonArray
         * @param position
         * @return updated jsonArray Or
         *         null if such bookmark doesn't exists
         */
        private JSONArray checkAndDeleteIfBookmarkExists(JSONArray jsonArray, long position) {
            // Every entry at the given position is removed. The result is kept only when exactly
            // one entry was dropped, so duplicate positions or a missing position both give null
            // and nothing is written.
            JSONArray deletedArray = null;
            JSONArray newJsonArray;
            try {
                newJsonArray = new JSONArray();
                VRLog.d(TAG, "checking for " + position + " in " + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    long detectedPos = jsonObject.getLong(BookmarkHeaderUtils.BOOKMARKPOSITION);
                    VRLog.d(TAG, "pos " + detectedPos);
                    if (detectedPos != position) {
                        newJsonArray.put(jsonObject);
                    }
                }
                if (newJsonArray.length() == (jsonArray.length() - 1)) {
                    deletedArray = newJsonArray;
                }
            } catch (JSONException e) {
                VRLog.e(TAG, e.getMessage());
            }

            return deletedArray;
        }
    }


    /**
     * Renames Bookmark at given position in the header of the file.
     */
    private static class RenameRunnable implements Runnable {

        String mPath;
        long mPosition;
        String mMimeType;
        String mNewName;

        public RenameRunnable(String path, String mimeType, long position, String newName) {
            mPath = path;
            mPosition = position;
            mMimeType = mimeType;
            mNewName = newName;
        }

        @Override
        public void run() {
            JSONArray jsonArray = BookmarkHeaderUtils.fetchBookmarkHeaders(mPath, mMimeType);
            if (jsonArray == null || jsonArray.length() <= 0) {
                VRLog.d(TAG, "No bookmark exists");
                return;
            }
            jsonArray = checkAndRenameIfBookmarkExists(jsonArray, mPosition, mNewName);

            if (jsonArray == null) {
                VRLog.i(TAG, "Mentioned bookmark does not exists");
                return;
            }
            VRLog.d(TAG, mPath + " jsonArray " + jsonArray);
            if (jsonArray != null && jsonArray.length() >= 0) {
                try (RandomAccessFile raf = new RandomAccessFile(mPath, "rw")) {
                    long offset = BookmarkHeaderUtils.getBookmarkOffsetLong(mPath, mMimeType,
                            jsonArray.length());
                    raf.seek(offset);
                    VRLog.d(TAG, "bookmarks header is " + jsonArray.toString());
                    // A new name can be shorter than the old one, so the area is zeroed before the
                    // rewritten text is written, the same way a delete does it.
                    byte[] zeroData = new byte[BookmarkHeaderUtils.getBookmarkSize(mPath)];
                    raf.write(zeroData);

                    // After clearing all bookmarks, go back to start of
                    // bookmarks headers and write the updated headers to file
                    // again
                    raf.seek(offset);
                    raf.write(jsonArray.toString().getBytes());
                } catch (FileNotFoundException e) {
                    VRLog.e(TAG, "File not found " + mPath);
                } catch (IOException e) {
                    VRLog.e(TAG, e.getMessage());
                }
            }
        }

        /**
         * Renames Bookmark at given position from jsonArray.
         * @param jsonArray
         * @param position
         * @return updated jsonArray Or
         *         null if the array couldn't be read
         */
        private JSONArray checkAndRenameIfBookmarkExists(JSONArray jsonArray, long position,
                String newName) {
            JSONArray newJsonArray;
            try {
                // The entries are renamed in place, so the array passed in is changed as well. All
                // entries at the given position get the new name.
                newJsonArray = jsonArray;
                VRLog.d(TAG, "checking for " + position + " in " + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    long detectedPos = jsonObject.getLong(BookmarkHeaderUtils.BOOKMARKPOSITION);
                    VRLog.d(TAG, "pos " + detectedPos);
                    if (detectedPos == position) {
                        jsonObject.put(BookmarkHeaderUtils.BOOKMARKNAME, newName);
                    }
                }
            } catch (JSONException e) {
                VRLog.e(TAG, e.getMessage());
                return null;
            }

            return newJsonArray;
        }
    }        

    /**
     * This class shall call functions of BookmarkHeader to modify file headers
     *
     */
    public static class ListBookmarkHeaderHelper {

        WeakReference<BookmarkHeader> mBMHeaderReference;
        private String mAudioFilePath = "";
        String mMimeType = null;
        JSONArray mBookmarkHeaderData = null;

        public ListBookmarkHeaderHelper(WeakReference<BookmarkHeader> mWeakBMHeader) {
            mBMHeaderReference = mWeakBMHeader;
        }

        public void setmAudioFilePath(String audioFilePath, String mimeType) {
            // A new path reloads the cached header, and the same path keeps the cache. A missing
            // file gives an empty array instead of a read.
            if (mAudioFilePath != null && !mAudioFilePath.equals(audioFilePath)) {
                mAudioFilePath = audioFilePath;
                mMimeType = mimeType;

                File file = new File(mAudioFilePath);
                if (file.exists()) {
                    mBookmarkHeaderData = BookmarkHeaderUtils.fetchBookmarkHeaders(mAudioFilePath,
                            mimeType);
                } else {
                    mBookmarkHeaderData = new JSONArray();
                }
            }
        }

        public void deleteBookmarkAtPos(String audioFile, long filePosition) {

            VRLog.d(TAG, audioFile + " deleteBookmarkAtPos " + filePosition);
            if (mBMHeaderReference.get() != null) {
                // Deleting can run after the header thread was quit, so the thread is restarted
                // here when needed.
                if (!mBMHeaderReference.get().isThreadAlive()) {
                    mBMHeaderReference.get().init();
                }
                mBMHeaderReference.get().getmHeaderHandler().post(new DeleterRunnable(audioFile, mMimeType,
                        filePosition));
            } else {
                VRLog.e(TAG, "bookmark header handler not initialized");
            }
        }


        public void renameBookmark(String audioFile, long filePosition, String newName) {

            VRLog.d(TAG, audioFile + " renameBookmarkAtPos " + filePosition);
            if (mBMHeaderReference.get() != null) {
                // Like delete, rename restarts the thread here when needed.
                if (!mBMHeaderReference.get().isThreadAlive()) {
                    mBMHeaderReference.get().init();
                }
                mBMHeaderReference.get().getmHeaderHandler().post(new RenameRunnable(audioFile, mMimeType,
                        filePosition, newName));
            } else {
                VRLog.e(TAG, "bookmark header handler not initialized");
            }
        }        
    }
}
