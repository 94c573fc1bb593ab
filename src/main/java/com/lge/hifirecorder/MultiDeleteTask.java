/*
 * Deletes recordings in the background, either every row of the current list or only the checked
 * positions. It re-queries the media list with the fragment's current sort order, and for each
 * chosen row it deletes the file, then the MediaStore row by _ID, then that row's bookmarks, and
 * counts only rows actually removed from MediaStore. onPreExecute shows a progress dialog.
 * onPostExecute resets the fragment's elements, ends delete mode with the count and, unless the
 * task was cancelled, reloads the list cursor. Cancellation sets mCanceled, which both loops check
 * before each row.
 */
package com.lge.hifirecorder;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.File;

public final class MultiDeleteTask extends WeakAsyncTask<Intent, Void, Integer, IVRListFragment> {
    private final static String TAG = "MultiDeleteTask";
    /**
     * Set by cancelTask or onCancelled. It is read before each row and again in onPostExecute.
     */
    private boolean mCanceled = false;

    /**
     * True from onPreExecute until onPostExecute, and exposed through getExecuteStatus.
     */
    private boolean mOnExecuted = false;

    public MultiDeleteTask(IVRListFragment reference) {
        super(reference);
    }

    @Override
    protected void onPreExecute(IVRListFragment reference) {
        mOnExecuted = true;

        super.onPreExecute(reference);
        // pop-up progress dialog here
        reference.getElements().mVRListDialogs.popDeleteProgressDlg();
    }

    @Override
    protected Integer doInBackground(IVRListFragment reference, Intent... args) {
        VRLog.i(TAG, "[IN-BG]Delete_button: stopButton");
        int deleteCount = 0;
        // A failed query yields null, and the task then reports 0 deletions without touching any
        // file.
        Cursor listCursor = getCursor(reference);
        if (listCursor == null) {
            return 0;
        }
        VRListFragmentElements elements = reference.getElements();
        // mIsDeleteAll picks the branch: delete-all walks every cursor row, and otherwise only the
        // checked positions are visited.
        if (elements.mIsDeleteAll) {
            deleteCount = executeDeleteAll(reference, listCursor);
        } else {
            deleteCount = executeMultiDelete(reference, listCursor);
        }

        if (listCursor != null) {
            listCursor.close();
        }

        return deleteCount;
    }

    /**
     * Positions from the list's checked-items array are applied to this cursor, so its row order
     * has to match the list's. That is why the sort order is rebuilt from elements.mCurrentSortBy.
     * Any exception during the query is caught and turned into null.
     */
    private Cursor getCursor(IVRListFragment reference) {
        VRListFragmentElements elements = reference.getElements();
        Cursor listCursor;
        final String sortOrder = VRUtils.getOrderBy(elements.mCurrentSortBy);
        try {
            listCursor = VRListUtils.query(elements.mActivty, VRConstants.MEDIA_URI, VRConstants.PROJECTION, VRConfig.sListUpSelection, null, sortOrder);
        } catch (SQLiteException exSQL) {
            exSQL.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return listCursor;
    }

    /**
     * Walks rows 0 to count-1 and returns how many were removed from MediaStore. The first
     * exception ends the loop but keeps the count reached so far.
     */
    private int executeDeleteAll(IVRListFragment reference, Cursor listCursor) {
        VRLog.i(TAG, "executeDeleteAll");
        int totCount = listCursor.getCount();
        int deleteCount = 0;
        VRListFragmentElements elements = reference.getElements();
        String deleteFilePath;
        String deleteID;
        ContentResolver resolver =  elements.mActivty.getContentResolver();
        for (int i = 0; i < totCount; i++) {
            // stop if the task was cancelled
            if (mCanceled) {
                break;
            }
            // Now actually get the filepath and ID and delete.
            try {
                listCursor.moveToPosition(i);

                deleteFilePath = listCursor.getString(listCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                deleteID = listCursor.getString(listCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                VRLog.i(TAG, "delete filePath = " + deleteFilePath + " , delete _id = " + deleteID);
                boolean deleted = false;
                if (deleteFilePath != null) {
                    File deleteFile = new File(deleteFilePath);
                    // delete the file on internal || external storage
                    deleted = deleteFile.delete();
                    // The MediaStore row is also removed when the file is already gone, so stale
                    // entries get cleared. A row whose DATA path is null is left alone and not
                    // counted.
                    if (deleted || !deleteFile.exists()) {
                        // delete the item on MediaDB
                        int deleteResultcode = resolver.delete(VRConstants.MEDIA_URI, MediaStore.Audio.Media._ID +" = " + deleteID, null);
                        // Bookmarks are deleted, and the row counted, only when the MediaStore
                        // delete reports at least one affected row.
                        if (deleteResultcode > 0) {
                            // delete the item on bookmarkDb associated with the audio_id
                            VRBookmarkDB.deleteBookmarkDBByAudioID(elements.mActivty, Long.valueOf(deleteID));
                            deleteCount++;
                        }
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        }

        return deleteCount;
    }

    /**
     * Visits the checked positions and returns how many rows were removed. An exception returns
     * the count reached so far.
     */
    private int executeMultiDelete(IVRListFragment reference, Cursor listCursor) {
        VRLog.i(TAG, "executeMultiDelete");
        VRListFragmentElements elements = reference.getElements();

        ContentResolver resolver = elements.mActivty.getContentResolver();
        int deleteCount = 0;
        int totCount = 0;

        // Iterates over a copy, so changes to the fragment's checked set during the run do not
        // affect this loop.
        SparseBooleanArray checkedItemPositions = elements.mCheckedItemPositions.clone();
        if (checkedItemPositions != null) {
            totCount = checkedItemPositions.size();
            for (int i = 0; i < totCount; i++) {
                int position = checkedItemPositions.keyAt(i);
                VRLog.i(TAG, "position = " + position);
                // stop if the task was cancelled
                if (mCanceled) {
                    break;
                }
                // The array can hold positions mapped to false, for example an item that was
                // unchecked again. Those are skipped.
                if (checkedItemPositions.get(position)) {
                    // Stops once the count reaches mIds.length. For example, with 3 ids and 3 rows
                    // already deleted, the next checked position returns 3 without deleting
                    // anything.
                    if (deleteCount < elements.mIds.length) {
                        // Now actually get the filepath and ID and delete.
                        try {
                            String deleteFilePath;
                            String deleteID;
                            VRLog.i(TAG, "Cursor size = " + listCursor.getCount());
                            listCursor.moveToPosition(position);
                            deleteFilePath = listCursor.getString(listCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            deleteID = listCursor.getString(listCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                            VRLog.i(TAG, "delete filePath = " + deleteFilePath + ", delete _id = " + deleteID);
                            boolean deleted = false;
                            // delete the file on internal || external storage
                            if (deleteFilePath != null) {
                                File deleteFile = new File(deleteFilePath);
                                deleted = deleteFile.delete();
                                if (deleted || !deleteFile.exists()) {
                                    // delete the item on MediaDB
                                    int deleteResultcode = resolver.delete(VRConstants.MEDIA_URI, MediaStore.Audio.Media._ID + " = " + deleteID, null);
                                    if (deleteResultcode > 0) {
                                        // delete the item on bookmarkDb associated with the audio_id
                                        VRBookmarkDB.deleteBookmarkDBByAudioID(elements.mActivty, Long.valueOf(deleteID));
                                        deleteCount++;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return deleteCount;
                        }
                    } else {
                        return deleteCount;
                    }
                }
            }
        }

        return deleteCount;
    }

    @Override
    protected void onPostExecute(IVRListFragment reference, Integer result) {
        mOnExecuted = false;
        // Elements are re-initialised before they are read, so the checks below see the reset
        // state.
        reference.initElements();
        VRListFragmentElements elements = reference.getElements();
        // Dialog dismissal and leaving delete mode are skipped when the activity is gone or
        // finishing.
        if (elements.mActivty != null && !elements.mActivty.isFinishing()) {
            // dismiss progress dialog here
            elements.mVRListDialogs.dismissDeleteProgressDlg();
            reference.initDeleteMode(result);
        }
        // A cancelled task does not restart the cursor loader.
        if (mCanceled) return;
        reference.setCursorLoder();
    }

    public boolean getExecuteStatus() {
        return mOnExecuted;
    }

    public void cancelTask() {
        mCanceled = true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelTask();
    }
}
