/*
 * Loads bookmarks for the file currently being played through LoaderManager loader 0 and feeds
 * them to the trimmer's preview through a SimpleCursorAdapter. onCreateLoader asks VRBookmarkDB
 * for a cursor on the path from IVRPlayServiceUtils. Each load result or reset swaps the adapter's
 * cursor and refreshes the preview's markers. A ContentObserver on CommonUtils.CONTENT_URI
 * restarts the loader whenever that data changes. initBookmarkAdapter and init must run before
 * results arrive, otherwise the cursor swap and the preview update are skipped.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.customview.wave.abslayer.IPreviewProgress;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

public class VRTrimmerBookmarkDBHandler
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "VRTrimmerBookmarkDBHandler";

    private Activity mContext = null;
    private SimpleCursorAdapter mBookmarkAdapter = null;
    private IPreviewProgress mPreviewProgress = null;
    private VRModes mVRModes = null;

    public VRTrimmerBookmarkDBHandler(Activity context, VRModes vrModes) {
        mContext = context;
        mVRModes = vrModes;
    }

    public void init(IPreviewProgress trimmerInterface) {
        mPreviewProgress = trimmerInterface;
    }

    public void getBookmarkInfo() {
        VRLog.i(TAG, "-- getBookmarkInfo() : START --");
        try {
            // restartLoader discards any existing loader 0 and builds a new one, so the file path
            // is read again. Any exception is only printed.
            mContext.getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Loader<Cursor> onCreateLoader(int loader_id, Bundle args) {
        String mFullPathName = IVRPlayServiceUtils.getFullPathName();
        VRLog.i(TAG, "-- onCreateLoader() --" + "mFullPathName = " + mFullPathName);
        // Each create reads the current play path, so a restart after the file changes loads that
        // file's bookmarks.
        return VRBookmarkDB.getBookMarkCursor(mContext, mFullPathName);
    }

    public void onLoadFinished(Loader<Cursor> laoder, Cursor cursor) {
        updateBookmarkInfo(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        updateBookmarkInfo(null);
    }

    private void updateBookmarkInfo(Cursor cursor) {
        VRLog.i(TAG, "-- updateBookmarkInfo() : START --" + "Cursor = " + cursor);
        changeBookmarkAdapterCursor(cursor);
        if (mPreviewProgress != null) {
            // In attach mode the preview is told to hide bookmarks; otherwise it shows them. The
            // second argument is true in both cases.
            if (VRCheckUtils.isAttachMode(mVRModes.getTrimmerEnterMode())) {
                mPreviewProgress.setPreviewShowBookmark(false, true);
            } else {
                mPreviewProgress.setPreviewShowBookmark(true, true);
            }
            mPreviewProgress.setPreviewAdapter(mBookmarkAdapter);
            mPreviewProgress.invalidatePreviewMarker();
        }
    }

    /**
     * A Handler created on the thread that builds this object carries the callbacks. Self
     * notifications are delivered too, so changes made by this app also trigger a reload.
     */
    private ContentObserver mDataChangeObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfUpdate) {
            VRLog.i(TAG, "ContentObserver onChange(" + selfUpdate + ")");
            mContext.getLoaderManager()
                    .restartLoader(0, null,
                            VRTrimmerBookmarkDBHandler.this);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    public void registerDataChangeObserver() {
        // initLoader reuses loader 0 if it already exists, unlike restartLoader. The URI is
        // observed with descendants, so changes under it also count.
        mContext.getLoaderManager().initLoader(0, null, this);
        mContext.getContentResolver()
                .registerContentObserver(CommonUtils.CONTENT_URI, true, mDataChangeObserver);
    }

    public void unregisterDataChangeObserver() {
        mContext.getContentResolver().unregisterContentObserver(mDataChangeObserver);
        // The observer is removed before the loader is destroyed, so no restart is triggered for a
        // loader that is being torn down.
        mContext.getLoaderManager().destroyLoader(0);
    }

    public void initBookmarkAdapter() {
        if (mBookmarkAdapter == null) {
            // The empty column and view arrays mean no columns are bound to views; the adapter
            // only carries the cursor to the preview.
            mBookmarkAdapter = new SimpleCursorAdapter(mContext, R.layout.bookmark_list_item,
                    null, new String[]{}, new int[]{}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }
    }

    public void releaseBookmarkAdapter() {
        if (mBookmarkAdapter != null) {
            // changeCursor(null) closes the current cursor, and the preview then drops its
            // reference to the adapter.
            mBookmarkAdapter.changeCursor(null);
            mBookmarkAdapter = null;
        }
        if (mPreviewProgress != null) {
            mPreviewProgress.setPreviewAdapter(null);
        }
    }

    public void changeBookmarkAdapterCursor(Cursor cursor) {
        if (mBookmarkAdapter != null) {
            mBookmarkAdapter.changeCursor(cursor);
        }
    }

    public SimpleCursorAdapter getBookmarkAdapter() {
        return mBookmarkAdapter;
    }
}
