/*
 * Cursor adapter for a player's bookmark list that keeps the shared current bookmark position
 * valid: it is set to -1 for each new adapter, and it is reset whenever a new cursor lacks that
 * position.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.utils.VRLog;

public final class VRPlayerBookmarkAdapter extends SimpleCursorAdapter {

    private static final String TAG = "VRPlayerBookmarkAdapter";

    public VRPlayerBookmarkAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int flags) {
        super(context, layout, c, from, to, flags);
        VRGlbBookmark.setCurrentBookmarkPosition(-1L);
    }

    @Override
    public void changeCursor(Cursor cursor) {

        // A null or closed cursor skips the check and leaves the position unchanged.
        if (null != cursor && !cursor.isClosed()) {
            boolean currentBookmarkPosEx = false;
            // An empty cursor skips the scan, so the position is reset.
            if (0 < cursor.getCount()) {
            final int posCloumnIndex = cursor
                    .getColumnIndexOrThrow("position");
            cursor.moveToFirst();
            // Walks the rows until one row's position equals the current bookmark position or the
            // cursor passes the last row.
            while (true) {
                if (VRGlbBookmark.getCurrentBookmarkPosition() == cursor
                        .getLong(posCloumnIndex)) {
                        VRLog.i(TAG, "CurrentBookmarkPosition exist.");
                        currentBookmarkPosEx = true;
                    break;
                }
                cursor.moveToNext();
                if (cursor.isAfterLast()) {
                    break;
                }
            }
            }

                if (!currentBookmarkPosEx) {
                VRGlbBookmark.resetCurrentBookmarkPosition();
            }
        }
        super.changeCursor(cursor);
    }

}
