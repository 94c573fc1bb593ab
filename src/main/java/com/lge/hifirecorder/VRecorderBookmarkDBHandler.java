/*
 * Keeps a loader-backed cursor adapter of bookmark rows and adds bookmarks at the current
 * recording time. bookmarkDBinit must be called first, since every other method uses the stored
 * Activity. createVRecorderBookmarkLoader must run before any load finishes, because the loader
 * callbacks hand cursors to the adapter it creates. Both add paths check the bookmark database for
 * a row at the chosen position and insert one if none exists. Each then restarts loader 0 so the
 * adapter receives a fresh cursor.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

public class VRecorderBookmarkDBHandler implements
	LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "VRecorderBookmarkDBHandler";
    private Activity mContext = null;
    private SimpleCursorAdapter mBookmarkAdapter = null;

    /**
     * To contain the instance of bookmark DB handler of VRecorderMain.
     * 
     * @param Activity
     */
    public void bookmarkDBinit(Activity context) {
	this.mContext = context;
    }

    /**
     * Creates the bookmark adapter and initializes the bookmark loader.
     */
    void createVRecorderBookmarkLoader() {
	createBookmarkAdapter();
	// Loader id 0 is the one the destroy and restart methods act on; initLoader reuses an existing
	// loader with that id instead of starting a new query.
	mContext.getLoaderManager().initLoader(0, null, this);
    }

    void destroyVRecorderBookmarkLoader() {
	mContext.getLoaderManager().destroyLoader(0);
    }

    void restartVRecorderBookmarkLoader() {
	mContext.getLoaderManager().restartLoader(0, null, this);
    }

    void createBookmarkAdapter() {
	// Only the first call builds the adapter; it starts with no cursor and no column mapping and
	// gets its cursors later from the loader callbacks.
	if (mBookmarkAdapter == null) {
	    mBookmarkAdapter = new SimpleCursorAdapter(mContext,
		    android.R.layout.simple_list_item_1, null, new String[] {},
		    new int[] {}, 2) {
		@Override
		public View newView(Context context, Cursor cursor,
			ViewGroup parent) {
		    return super.newView(context, cursor, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}
	    };
	}
    }

    /**
     * Adds a bookmark at the current position unless one already exists there.
     * 
     * @return long the bookmark position, or -1 if none was added
     */

    public long canAddBookMark() {
	long nBookmarkposition = 0;
	// Outside attach mode, with recording mode 0, the position comes from the looping record time;
	// in attach mode or any other recording mode it is the plain recording time.
	if (!(VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode))
		&& (0 == RecorderInfo.sRecordingMode)) {
	    nBookmarkposition = IVRRecordServiceUtils.getLoopingRecordTime();
	} else {
	    nBookmarkposition = IVRRecordServiceUtils.getRecordingTime();
	}
	VRLog.i(TAG, "bookmark position" + nBookmarkposition);
	// A bookmark already stored at the same position is rejected with a toast and -1 before
	// anything is written.
	if (VRBookmarkDB.bookmarkPositionExists(mContext, -1,
		nBookmarkposition)) {
	    VRAccessUtils.toastMsg(mContext, mContext
		    .getString(R.string.sp_already_bookmark_popup));
	    return -1;
	}
	String mBookmarkName = "";
	mBookmarkName = mContext.getString(R.string.sp_bookmark_NORMAL);
	// The name and position go into the recording header first and only then into the database
	// row.
	IVRRecordServiceUtils.addBookmarkToHeader(mBookmarkName,
		nBookmarkposition);
	if (VRBookmarkDB.insertBookmarkDB(mContext, -1, mBookmarkName,
		nBookmarkposition) == null) {
	    VRLog.w(TAG, "Bookmark insert DB fail.");
	    return -1;
	}
	// Restarting the loader re-runs the query so the adapter picks up the new row.
	restartVRecorderBookmarkLoader();

	VRUtils.broadcastLdbLog(
		mContext,
		"Bookmark",
		ServiceInfo.sFullPathName + ", "
			+ Long.toString(ServiceInfo.sBookmarkNumber));

	VRLog.d(TAG, "addBookmark(): position = " + nBookmarkposition);

	return nBookmarkposition;
    }

    /**
     * Handles add bookmark menu.
     */
    void addBookmark() {

	// Unlike canAddBookMark, this always uses the plain recording time, writes nothing to the
	// header and returns nothing; the loader is restarted whether or not a row was inserted.
	long position = IVRRecordServiceUtils.getRecordingTime();
	if (!VRBookmarkDB.bookmarkPositionExists(mContext, -1, position)) {
	    String mBookmarkName = mContext
		    .getString(R.string.sp_bookmark_NORMAL);
	    if (VRBookmarkDB.insertBookmarkDB(mContext, -1,
		    mBookmarkName, position) == null) {
		VRLog.w(TAG, "Bookmark insert DB fail.");
	    }
	} else {
	    VRLog.d(TAG, "Bookmark already exists.");
	    VRAccessUtils.toastMsg(mContext, mContext
		    .getString(R.string.sp_already_bookmark_popup));
	}
	restartVRecorderBookmarkLoader();
	VRLog.d(TAG, "addBookmark(): position = " + position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	VRLog.i(TAG, "-- onCreateLoader() --");
	String[] columns = { "_id",
		"audio_id", "position" };
	String[] selectArgs = new String[] { Long
		.toString(-1L) };

	// Selects only rows whose audio_id is -1, the same id the add methods write, ordered by
	// position ascending.
	return new CursorLoader(mContext, CommonUtils.CONTENT_URI, columns,
		"audio_id=?", selectArgs, "position ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	VRLog.i(TAG, "-- onLoadFinished() --");
	// changeCursor also closes the cursor the adapter held before.
	mBookmarkAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	VRLog.i(TAG, "-- onLoaderReset() --");

	// Dropping the cursor here keeps the adapter from holding one the loader is about to close.
	mBookmarkAdapter.changeCursor(null);
    }
}
