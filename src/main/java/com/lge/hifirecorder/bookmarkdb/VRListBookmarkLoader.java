/*
 * Keeps the bookmark provider and the bookmark header stored inside each recording in step,
 * running one background task per recording, and shows the resulting bookmark count on the list
 * row's ExpandImageView. A caller turns a MediaStore audio cursor row into LoadData with
 * makeLoadData and passes it to loadBookmark. loadBookmark starts a BookmarkLoaderTask only when
 * the provider's stored modified date is older than the file's. The task either copies header
 * bookmarks into the provider or copies provider rows into the header, then counts the provider
 * rows and updates the view if the view still points at this task. The task counter, the progress
 * dialog and mExitTasksEarly are shared by the loader and all its tasks.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.ExpandImageView;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRListBookmarkLoader {
    private static final String TAG = VRListBookmarkLoader.class.getSimpleName();
    /**
     * Set through setExitTasksEarly and checked both before a task does its file work and when it
     * posts, so setting it true makes pending tasks skip their work and their view updates.
     */
    private boolean mExitTasksEarly = false;
    /**
     * Number of started tasks that have not yet reached onPostExecute or onCancelled; above 50,
     * new requests are dropped and a wait dialog is shown, which is dismissed when this falls back
     * to zero.
     */
    private volatile int mTaskCounter = 0;
    private ProgressDialog mProgressDialog = null;
    /**
     * Latest task per audio ID; a new request for the same ID cancels the task stored here before
     * replacing it, and the weak references let finished tasks be collected.
     */
    final Map<Long, WeakReference<BookmarkLoaderTask>> mAsyncMap = new HashMap<Long, WeakReference<BookmarkLoaderTask>>();
    private ContentResolver mContentResolver;
    /**
     * Held weakly so the loader does not keep the Context alive; the dialog and the provider
     * updates read it through get().
     */
    private WeakReference<Context> mContext;
    /**
     * Used as the last path segment of the bookmark URI ("audio/-1") when the bookmark_info row is
     * written.
     */
    public static final int AUDIO_TEMP_ID = -1;

    /**
     * Returns the task an ExpandImageView was last tagged with by loadBookmark, or null for a null
     * view or any other ImageView.
     */
    private static BookmarkLoaderTask getBookmarkLoaderTask(ImageView imageView) {
        if (imageView != null && imageView instanceof ExpandImageView) {
            final ExpandImageView expandImageView = (ExpandImageView) imageView;
            final BookmarkLoaderTask task = (BookmarkLoaderTask) expandImageView
                    .getWeakReferenceObject();
            return task;
        }
        return null;
    }

    /**
     * Column values copied from one MediaStore audio row; modifiedDate is what needToSync compares
     * with the provider's stored date.
     */
    public static class LoadData {
        long audioID;
        String filePath;
        String mimeType;
        long duration;
        long modifiedDate;
    }

    public VRListBookmarkLoader(Context context) {
        VRLog.i(TAG, "create VRListBookmarkLoader");
        mContext = new WeakReference<>(context);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Reads the current row only, without moving the cursor; if a required column is missing, the
     * error is logged and null is returned, which loadBookmark then ignores.
     */
    public LoadData makeLoadData(Cursor cursor) {
        LoadData data = new LoadData();
        try {
            data.filePath = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            data.mimeType = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
            data.audioID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            data.duration = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            data.modifiedDate = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        } catch (Exception e) {
            VRLog.e(TAG, e.toString());
            data = null;
        }

        return data;
    }

    /**
     * Entry point per list row: isUpdate decides whether the finished count is shown on the view,
     * and isExpand is the expanded state applied with it. imageView must be an ExpandImageView,
     * because it is cast to one to be tagged with the task.
     */
    public void loadBookmark(LoadData data, boolean isUpdate, boolean isExpand, ImageView imageView) {
        if (data == null) {
            VRLog.w(TAG, "data is null");
            return;
        }
        // With more than 50 tasks outstanding, this request is skipped rather than queued, and a
        // non-cancelable wait dialog is shown once; further calls while it is showing return at
        // once.
        if (mTaskCounter > 50) {
            VRLog.w(TAG, "Exceed query limit: " + mTaskCounter);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            } else {
                mProgressDialog = new ProgressDialog(mContext.get());
                mProgressDialog.setMessage(mContext.get().getResources()
                        .getString(R.string.sp_pleaseWait_NORMAL));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return;
            }
        }

        // Example: the provider stores 1000 and the file reports 1200, so a task starts; with
        // equal values nothing is done and the view keeps what it already shows.
        boolean needToSync = needToSync(data);
        if (needToSync) {
            BookmarkLoaderTask task = new BookmarkLoaderTask(data, isUpdate, isExpand, imageView,
                    mAsyncMap);
            try {
                // Only one task per audio ID is kept; the older one is cancelled with interruption
                // so its result never reaches the view.
                if (mAsyncMap.containsKey(data.audioID)) {
                    VRLog.i(TAG, " audioId already present cancelling the task for audio id = "
                            + data.audioID);
                    WeakReference<BookmarkLoaderTask> weakReference = mAsyncMap.get(data.audioID);
                    if (weakReference != null && weakReference.get() != null) {
                        BookmarkLoaderTask previousTask = weakReference.get();
                        previousTask.cancel(true);
                    }
                }
                mAsyncMap.put(data.audioID, new WeakReference<BookmarkLoaderTask>(task));
                // Counted before execution so that onPostExecute or onCancelled can balance it.
                mTaskCounter++;
                    // Runs on the shared pool so several rows load in parallel; the view is then
                    // tagged with this task, and getAttachedImageView compares against that tag so
                    // a reused row ignores results for a recording it no longer shows.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ((ExpandImageView) imageView).setWeakReference(task);
            } catch (RejectedExecutionException e) {
                VRLog.w(TAG, e.toString());
            } catch (Exception e) {
                VRLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Called when the outstanding task count reaches zero; does nothing if no dialog is showing or
     * the Context has been collected.
     */
    public void dismissDialogue() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && mContext.get() != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Reads the modified date stored in bookmark_info for this audio ID; when there is no row it
     * counts as 0, so any file with a positive date syncs once. A query error returns false and no
     * task starts, and the cursor is closed on every path.
     */
    private boolean needToSync(LoadData data) {
        Cursor queryCursor = null;
        try {
            final String[] columns = new String[] {
                MediaStore.Audio.Media.DATE_MODIFIED
            };
            final String whereClause = "(audio_id=" + data.audioID + ")";
            queryCursor = mContentResolver.query(Bookmarks.BOOKMARK_INFO_CONTENT_URI, columns,
                    whereClause, null, null);
            long modified = 0;
            if (queryCursor != null && queryCursor.getCount() > 0) {
                queryCursor.moveToFirst();
                modified = queryCursor.getLong(queryCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
            }

            if (modified < data.modifiedDate) {
                VRLog.d(TAG, modified + ":" + data.modifiedDate + " ,  needToSync true:  "
                        + data.filePath);
                return true;
            }
            return false;
        } catch (Exception e) {
            VRLog.e(TAG, e.toString());
            return false;
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
    }

    /**
     * Passing true also forgets every tracked task; tasks already running see the flag and skip
     * their work or their view update.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        VRLog.d(TAG, "exitTasksEarly = " + exitTasksEarly);
        mExitTasksEarly = exitTasksEarly;
        if (mExitTasksEarly) {
            mAsyncMap.clear();
        }
    }

    /**
     * Shows the bookmark count as the view's child count and sets its expanded state; any other
     * ImageView type is only logged.
     */
    private void updateExpandImageView(ImageView imageView, int bookmarkCount, boolean isExpand) {
        if (imageView instanceof ExpandImageView) {
            ExpandImageView expandImageView = (ExpandImageView) imageView;
            expandImageView.setChildren(bookmarkCount);
            expandImageView.setmIsExpanded(isExpand);
        } else {
            VRLog.w(TAG, "imageView is not instance of ExpandImageView");
        }
    }

    /**
     * Its result is the provider's bookmark count for the recording, or -1 when nothing was
     * synced, the task was cancelled or an error occurred.
     */
    public class BookmarkLoaderTask extends AsyncTask<Void, Void, Integer> {
        private final WeakReference<ImageView> imageViewReference;
        private LoadData mData;
        private boolean mIsUpdate;
        private boolean mIsExpand;
        /**
         * The same map as mAsyncMap, passed in by loadBookmark.
         */
        private Map<Long, WeakReference<BookmarkLoaderTask>> mRefMap;

        public BookmarkLoaderTask(LoadData data, boolean isUpdate, boolean isExpand,
                ImageView imageView,
                Map<Long, WeakReference<BookmarkLoaderTask>> refMap) {
            mData = data;
            mIsUpdate = isUpdate;
            mIsExpand = isExpand;
            imageViewReference = new WeakReference<ImageView>(imageView);
            mRefMap = refMap;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            VRLog.d(TAG, "doInBackground - starting work. audio id = " + mData.audioID);
            // Stays -1 unless one of the sync paths reports success.
            int result = -1;
            LoadData data = mData;
            try {
                File file = new File(data.filePath);
                // Skips all work when the task is cancelled, when the row's view now belongs to
                // another task, when exiting early, or when the file is gone.
                if ((!isCancelled() && getAttachedImageView() != null) && !mExitTasksEarly
                        && file.exists()) {
                    VRLog.d(TAG, data.filePath + " : Modified Date: " + data.modifiedDate);
                    boolean added = false;
                    // The header in the file wins: provider rows for this ID are deleted first, so
                    // the header's bookmarks replace them instead of being added as duplicates.
                    if (BookmarkHeaderUtils.isFileWithHeaders(data.filePath)) {
                        VRLog.d(TAG, data.filePath + " : Header is present");
                        int rows = mContentResolver.delete(Bookmarks.BOOKMARK_CONTENT_URI,
                                "audio_id=" + data.audioID, null);
                        VRLog.e(TAG, " rows deleted = " + rows);
                            added = addToBMDb(data.filePath, data.mimeType, (int) data.audioID,
                                    data.duration, data.modifiedDate);
                    } else {
                        // With no header, the provider rows are written into the file, and the
                        // stored modified date is updated even if that write fails, so needToSync
                        // treats this date as synced.
                        VRLog.d(TAG, data.filePath + " : Header not present");
                        added = writeHeadersFromDB(mContext.get(), data.filePath, data.mimeType,
                                    (int) data.audioID, data.duration, data.modifiedDate);
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Audio.Media.DATE_MODIFIED, data.modifiedDate);
                        Uri bookmarkInfoUri = Uri.withAppendedPath(
                                Bookmarks.BOOKMARK_CONTENT_URI, "audio/" + AUDIO_TEMP_ID);
                            CommonUtils.updateBookmarkDB(mContext.get(), bookmarkInfoUri, cv,
                                    "audio_id=" + data.audioID, null);
                        }

                    // Counting happens only after a successful sync; a recording with neither
                    // provider rows nor a header stays at -1, and its view is not updated.
                    if (added) {
                        result = getBookmarkCount(data.audioID);
                        }
                        }
            } catch (Exception e) {
                VRLog.d(TAG, e.getMessage());
            }

            VRLog.d(TAG,
                    "doInBackground - end work. audioid = " + mData.audioID
                            + ", bookmarkCount = " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer bookmarkCount) {
                // A cancelled or abandoned task still does the bookkeeping below but never touches
                // the view.
                if (isCancelled() || mExitTasksEarly) {
                    bookmarkCount = -1;
                }

                if (bookmarkCount > -1) {
                    final ImageView imageView = getAttachedImageView();
                    if (imageView != null) {
                        // This is the same task, since getAttachedImageView returns the view only
                        // when the view is tagged with this task; the update flag and expand state
                        // come from it.
                        final BookmarkLoaderTask bookmarkLoaderTask = getBookmarkLoaderTask(imageView);
                        if (bookmarkLoaderTask != null) {
                            VRLog.d(TAG,
                                    "onPostExecute - audioID = " + bookmarkLoaderTask.mData.audioID);
                            if (bookmarkLoaderTask.mIsUpdate) {
                                updateExpandImageView(imageView, bookmarkCount,
                                        bookmarkLoaderTask.mIsExpand);
                            }
                        } else {
                            VRLog.d(TAG, "bookmarkLoaderTask is null");
                        }
                    }
                }

                // Balances the increment in loadBookmark; the dialog closes when the last
                // outstanding task ends.
                mTaskCounter--;
                if (mTaskCounter == 0) {
                    dismissDialogue();
                }
                mRefMap.remove(this);
                this.cancel(true);
            }

        /**
         * Runs instead of onPostExecute for a cancelled task, so the counter is decremented here
         * too.
         */
        @Override
        protected void onCancelled(Integer result) {
            try {
                super.onCancelled(result);
                VRLog.d(TAG, "task cancelled");
            } catch (RejectedExecutionException e) {
                VRLog.w(TAG, e.toString());
            }
            mTaskCounter--;
            if (mTaskCounter == 0) {
                dismissDialogue();
            }
        }

        /**
         * Returns the view only while it is still tagged with this task; a row reused for another
         * recording gives null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BookmarkLoaderTask bookmarkLoaderTask = getBookmarkLoaderTask(imageView);
            if (this == bookmarkLoaderTask) {
                return imageView;
            }
            VRLog.w(TAG, "getAttachedImageView return null.imageView = " + imageView);
            return null;
        }

        /**
         * Counts provider rows for the audio ID by querying every column; returns -1 if there is
         * no resolver, no cursor or the query fails.
         */
        private int getBookmarkCount(long audioId) {
            int count = -1;
            Cursor cursor = null;
            try {
                if (mContentResolver != null) {
                    cursor = mContentResolver.query(Bookmarks.BOOKMARK_CONTENT_URI, null,
                            "audio_id=" + audioId,
                            null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                    }
                }
            } catch (Exception e) {
                VRLog.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            VRLog.d(TAG, "count = " + count + ", audio_id = " + audioId);

            return count;
        }

        /**
         * Rebuilds provider data from the header: it writes the bookmark_info row with path,
         * duration and modified date, then inserts one row per header array entry. Example: three
         * objects with bookmarkName and pos give three rows with name and position. An empty array
         * writes only the info row and still returns true; a null array returns false.
         */
        private boolean addToBMDb(String filePath, String mimeType, int audioID, long duration,
                long modifiedDate) {
            boolean ret = false;
            if (mContentResolver != null) {
                long startTime = System.currentTimeMillis();
                try {
                    VRLog.d(
                            TAG,
                            "Bookmark db info table does not have this path in bookmark_info for this file");
                    JSONArray bookmarkArray = BookmarkHeaderUtils.fetchBookmarkHeaders(
                            filePath, mimeType);
                    if (bookmarkArray == null) {
                        VRLog.d(TAG, "bookmark header is null for given file");
                        return false;
                    }
                    int size = bookmarkArray.length();
                    ContentValues infoVal;
                    try {
                        infoVal = getCVForBookmarkInfo(filePath, audioID, duration, modifiedDate);
                    Uri bookmarkInfoUri = Uri.withAppendedPath(
                            Bookmarks.BOOKMARK_CONTENT_URI, "audio/" + AUDIO_TEMP_ID);
                        if(!isCancelled()) {
                    CommonUtils.updateBookmarkDB(mContext.get(), bookmarkInfoUri, infoVal, null, null);
                            if (size > 0) {
                                for (int i = 0; i < bookmarkArray.length(); i++) {
                                    JSONObject jobj = bookmarkArray.getJSONObject(i);
                                    ContentValues val = getContentValuesFromJSONArray(jobj,
                                            audioID);
                                    VRLog.d(TAG, "book pos " + val.getAsString("position"));
                                    // Stops at the first cancel seen; rows inserted before it
                                    // remain, and ret is still set.
                                    if(isCancelled()) {
                                        break;
                                    }
                                mContentResolver.insert(Bookmarks.BOOKMARK_CONTENT_URI, val);
                            }
                                VRLog.d(TAG,
                                        "Bookmark db has added entry for " + filePath
                                        + " and bookmarks from header");
                            } else {
                                VRLog.d(TAG,
                                        "Bookmark db has " + filePath
                                            + " in bookmark_info for this file but has no bookmarks in header");
                            }
                           ret = true;
                    }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop before ret is set, and rows inserted so
                        // far remain.
                        VRLog.d(TAG, e.getMessage());
                }
            } catch (Exception e) {
                    VRLog.d(TAG, e.toString());
                }
                // Elapsed wall time of the whole rebuild, used for the log only.
                long spendingTime = System.currentTimeMillis() - startTime;
                VRLog.d(TAG, "spending time = " + spendingTime);
            }
            return ret;
        }

        /**
         * Copies the provider rows into the file header. The rows stay, so the count read right
         * afterwards and the list's bookmark rows still show them. With no rows, it returns false.
         */
        private boolean writeHeadersFromDB(Context context, String filePath, String mimeType,
                int audioID, long duration, long modifiedDate) {
            boolean ret = false;
            if (mContentResolver != null) {
                VRLog.d(TAG, "writeHeadersFromDB for " + filePath);
                Cursor fileCursor = null;
                try {
                    // The ID is passed as a bound argument; every column is read, but only name
                    // and position are used.
                    fileCursor = mContentResolver.query(Bookmarks.BOOKMARK_CONTENT_URI, null,
                            "audio_id=?",
                            new String[] {
                                    Long.toString(audioID)
                            }, null);
                    if (fileCursor != null && fileCursor.getCount() > 0) {
                        JSONArray array = fetchCursorDataInJSONArray(fileCursor);
                        ret = writeToHeader(context, filePath, array);
                    }
                } catch (Exception e) {
                    VRLog.d(TAG, e.getMessage());
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            }

            return ret;
        }

        /**
         * Writes the bookmark array as JSON text at the offset BookmarkHeaderUtils computes from
         * the file's MIME type and the bookmark count. If no MIME type is found, the offset stays
         * -1, seek throws IOException and false is returned. A null or empty array writes nothing.
         */
        private Boolean writeToHeader(Context context, String filePath, JSONArray bookmarkArray) {
            RandomAccessFile file = null;
            long offset = -1;
            boolean ret = false;

            if (bookmarkArray != null && bookmarkArray.length() > 0) {
                    VRLog.d(TAG, "bookarray " + bookmarkArray.toString());
                try {
                    file = new RandomAccessFile(filePath, "rw");
                    String mimetype = VRFileDbUtils.getMimeType(context, filePath);
                    if (mimetype != null) {
                        offset = BookmarkHeaderUtils.getBookmarkOffsetLong(filePath, mimetype,
                                bookmarkArray.length());
                        // For FLAC, the handle is closed and reopened after the offset lookup,
                        // before seeking.
                        if (mimetype.equals("audio/flac")) {
                            file.close();
                            file = new RandomAccessFile(filePath, "rw");
                        }
                    }
                    scanMediaDB(context, filePath);
                        VRLog.d(TAG, "offset is  " + offset);
                        // A cancel seen here leaves the file unchanged and returns false.
                        if(!isCancelled()) {
                    file.seek(offset);
                    // The JSON text is encoded with the platform default charset.
                    file.write(bookmarkArray.toString().getBytes());
                            ret = true;
                        }
                    file.close();
                    VRLog.d(TAG, "" + filePath);
                } catch (FileNotFoundException e) {
                    VRLog.e(TAG, "File not found " + filePath);
                } catch (IOException e) {
                    VRLog.e(TAG, e.getMessage());
                }
            }
            return ret;
    }

    /**
     * Asks the media scanner to rescan the path with no MIME type hint and no completion callback,
     * and returns without waiting.
     */
    private void scanMediaDB(Context context, String filepath) {
        File file = null;
            VRLog.i(TAG, "filepath = " + filepath);
        if (filepath != null) {
            file = new File(filepath);

            MediaScannerConnection.scanFile(context,
                    new String[] {
                            file.getAbsolutePath()
            },
                    null, null);
        }
    }
    }

    /**
     * The columns written to bookmark_info for one recording.
     */
    private ContentValues getCVForBookmarkInfo(String filePath, int audioID, long duration,
            long modifiedDate) {
        ContentValues cv = new ContentValues();
        cv.put("audio_id", audioID);
        cv.put(MediaStore.Audio.Media.DATA, filePath);
        cv.put(MediaStore.Audio.Media.DURATION, duration);
        cv.put(MediaStore.Audio.Media.DATE_MODIFIED, modifiedDate);
        return cv;
    }

    /**
     * Maps a header entry's bookmarkName and pos keys to the provider's name and position columns;
     * a missing key throws JSONException.
     */
    private ContentValues getContentValuesFromJSONArray(JSONObject obj, int audioID)
            throws JSONException {
        ContentValues values = new ContentValues();
        values.put("audio_id", audioID);
        values.put("name", obj.getString("bookmarkName"));
        values.put("position", obj.getLong("pos"));
        return values;
    }

    /**
     * The reverse of getContentValuesFromJSONArray: each provider row becomes {bookmarkName, pos}.
     * It reads from the cursor's current position onward, so a fresh cursor gives every row; a row
     * that fails to read is logged and left out.
     */
    private JSONArray fetchCursorDataInJSONArray(Cursor cursor) {
        JSONArray array = new JSONArray();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {

                    JSONObject obj = new JSONObject();
                    String bookmarkTitle = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    long position = cursor.getLong(cursor
                            .getColumnIndexOrThrow("position"));
                    obj.put("bookmarkName", bookmarkTitle);
                    obj.put("pos", position);
                    array.put(obj);

                } catch (Exception e) {
                    VRLog.d(TAG, "caught: " + e.getMessage());
                }
            }
        }
        return array;
    }
}
