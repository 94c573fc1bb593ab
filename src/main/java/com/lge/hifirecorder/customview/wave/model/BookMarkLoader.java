/*
 * Loads the bookmark rows for the file named by PlayerInfo.sFullPathName through the activity's
 * LoaderManager and hands the cursor to a bookmark adapter that a PreviewMarker draws. Callers
 * first pass the marker and command handler to init and create the adapter with
 * initBookmarkAdapter, then call getBookmarkInfo to start a query. onLoadFinished and
 * onLoaderReset both go through updateBookmarkInfo, which swaps the adapter's cursor, posts a
 * command to the handler and redraws the marker. The current bookmark position is kept in
 * VRGlbBookmark rather than in this object. releaseBookmarkAdapter detaches the cursor and the
 * marker's adapter.
 */
package com.lge.hifirecorder.customview.wave.model;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.lge.hifirecorder.PlayerInfo;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.bookmarkdb.VRPlayerBookmarkAdapter;
import com.lge.hifirecorder.customview.wave.view.PreviewMarker;
import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class BookMarkLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "BookMarkLoader";
    private VRPlayerBookmarkAdapter mBookmarkAdapter = null;
    public boolean mPlayMode = false;
    private boolean mShowBookmark = false;
    private PreviewMarker mPreviewMarker;
    /**
     * Set by addBookMark and passed to the marker on the next showBookMark, which clears it, so it
     * affects one refresh only.
     */
    private boolean mLoaderAddBookMark;
    private Handler mCmdHandler = null;
    /**
     * restartLoader with this id drops any earlier query and builds a new one.
     */
    private static final int LOADER_ID = 5;
    private Activity mContext;

    public BookMarkLoader(Activity context, boolean playMode) {
        mContext = context;
        mPlayMode = playMode;
        // Each new loader starts with no current bookmark position.
        VRGlbBookmark.setCurrentBookmarkPosition(-1);
    }

    public void init(PreviewMarker previewMarker, Handler handler) {
        mPreviewMarker = previewMarker;
        mCmdHandler = handler;
    }

    public long getCurrentBookmarkPosition() {
        return VRGlbBookmark.getCurrentBookmarkPosition();
    }

    /**
     * The adapter is built once, with no cursor and no column mapping; the cursor arrives later
     * through changeCursor. Later calls keep the first adapter and its color but still update the
     * position.
     */
    public void initBookmarkAdapter(long position, int color) {
        if (mBookmarkAdapter == null) {
            mBookmarkAdapter = new VRPlayerBookmarkAdapter(
                    mContext,
                    color,
                    null,
                    new String[0],
                    new int[0],
                    2);
        }
        VRGlbBookmark.setCurrentBookmarkPosition(position);
    }

    public void getBookmarkInfo() {
        VRLog.i(TAG, "-- getBookmarkInfo() : START --");
        try {
            // Restarting makes onCreateLoader run again, so the query uses the path in
            // PlayerInfo.sFullPathName at this moment. If restartLoader throws, the position is
            // not reset and the exception is only printed.
            mContext.getLoaderManager().restartLoader(LOADER_ID, null, this);
            VRGlbBookmark.resetCurrentBookmarkPosition();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cursor is null when the loader is reset. Without an adapter the cursor is not kept anywhere,
     * but the handler message and marker refresh still happen.
     */
    private void updateBookmarkInfo(Cursor cursor, boolean visibility) {
        VRLog.i(TAG, "-- updateBookmarkInfo() : START --");
        if (mBookmarkAdapter != null) {
            mBookmarkAdapter.changeCursor(cursor);
        }
        if (cursor != null) {
            VRUtils.broadcastLdbLog(mContext, "Bookmark", PlayerInfo.sFullPathName + ", " + String.valueOf(cursor.getCount()));
        }
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 273, R.id.bookmarklayout);

        showBookMark(visibility,mLoaderAddBookMark);
    }

    public void releaseBookmarkAdapter() {
        if (mBookmarkAdapter != null) {
            mBookmarkAdapter.changeCursor(null);
            mBookmarkAdapter = null;
        }
        if (null != mPreviewMarker) {
            mPreviewMarker.setAdapter(null);
        }
    }

    public VRPlayerBookmarkAdapter getBookmarkAdapter() {
        return mBookmarkAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        VRLog.i(TAG, "-- onCreateLoader() --\n PlayerInfo.sFullPathName = " + PlayerInfo.sFullPathName);
        return VRBookmarkDB.getBookMarkCursor(mContext, PlayerInfo.sFullPathName);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        VRLog.i(TAG, "-- onLoadFinished() --");
        // Passes the current mShowBookmark, so a finished load keeps the existing visibility
        // rather than changing it.
        updateBookmarkInfo(data, getBookMarkVisibility());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        VRLog.i(TAG, "-- onLoaderReset() --");
        updateBookmarkInfo(null, getBookMarkVisibility());
    }

    public void setShowBookmark(boolean showBookmark) {
        mShowBookmark = showBookmark;
    }

    public boolean getBookMarkVisibility() {
        return mShowBookmark;
    }

    /**
     * The visibility is stored even with no marker. mLoaderAddBookMark is only cleared when a
     * marker exists, so a value set before init carries over to a later call.
     */
    public void showBookMark(boolean visibility,boolean loaderaddbookmark) {
        setShowBookmark(visibility);
        if (mPreviewMarker != null) {
            mPreviewMarker.setShowBookmark(visibility,loaderaddbookmark);
            mPreviewMarker.setAdapter(mBookmarkAdapter);
            mPreviewMarker.invalidate();
            mLoaderAddBookMark = false;
        }
    }

    /**
     * Sets both flags but draws nothing; they take effect on the next showBookMark, such as the
     * one after a load finishes.
     */
    public void addBookMark(boolean loaderaddbookmark) {
        mLoaderAddBookMark=loaderaddbookmark;
        mShowBookmark = mLoaderAddBookMark;
    }
}
