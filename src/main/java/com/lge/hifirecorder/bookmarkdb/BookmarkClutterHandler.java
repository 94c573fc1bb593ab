/*
 * Removes bookmarks whose recording no longer exists in the media store. It reads the audio id,
 * path and duration of every bookmark info row, then asks the media URI whether any entry matches
 * that id or that path with the same duration. When nothing matches, it deletes the bookmark rows
 * for that audio id. The resolver is held through a weak reference, so the work runs only while
 * the caller's resolver is still reachable.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.content.ContentResolver;
import android.database.Cursor;

import com.lge.hifirecorder.utils.VRConstants;
import com.lge.utils.VRLog;

import java.lang.ref.WeakReference;

public class BookmarkClutterHandler implements Runnable {
    private static final String TAG = BookmarkClutterHandler.class.getSimpleName();

    private WeakReference<ContentResolver> mWeakContentResolverRef;

    public BookmarkClutterHandler(ContentResolver resolver) {
        mWeakContentResolverRef = new WeakReference<ContentResolver>(resolver);
    }

    @Override
    public void run() {
        deleteFromBookmarkDB();
    }

    private void deleteFromBookmarkDB() {
        ContentResolver contentResolver;
        String whereClause;
        int bmId;
        String bmPath;
        double duration;
        Cursor cursor = null;

        // If the resolver has already been collected, get() returns null, the query below throws,
        // and the outer catch logs it, so nothing is deleted.
        contentResolver = mWeakContentResolverRef.get();

        VRLog.d(TAG, "Removing unwanted bookmark -- START");

        try {
            cursor = contentResolver.query(Bookmarks.BOOKMARK_INFO_CONTENT_URI,
                new String[] {
                    "audio_id",
                    "_data",
                    "duration" }, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        bmId = cursor.getInt(cursor.getColumnIndex("audio_id"));
                        bmPath = cursor.getString(cursor.getColumnIndex("_data"));
                        duration = cursor.getDouble(cursor.getColumnIndex("duration"));

                        VRLog.d(TAG, "bmPath : " + bmPath + " & Duration is " + duration);
                        Cursor mediaCursor = null;
                        try {
                            // The id and path are alternatives, so an entry with id 12 still
                            // matches after its path changes, and a rescanned file with a new id
                            // still matches by path; the duration must match in either case.
                            mediaCursor = contentResolver.query(VRConstants.MEDIA_URI,
                                new String[] {
                                    "_id",
                                    "_data", "duration" },
                                "(_id" + "=? or _data" + "=?) and duration" + "=?",
                                new String[] { String.valueOf(bmId), bmPath, String.valueOf(duration) }, null);

                            // A failure on one row is caught just below, so the loop goes on to
                            // the next bookmark instead of ending the whole pass.
                            if (mediaCursor.getCount() == 0) {
                                VRLog.d(TAG, bmPath + " does not exist in media db hence delete it from bookmark info also");
                                whereClause = "audio_id" + "=" + bmId;
                                contentResolver.delete(Bookmarks.BOOKMARK_CONTENT_URI, whereClause, null);
                            }
                        } catch (Exception e) {
                            VRLog.d(TAG, e.getMessage());
                        } finally {
                            if (null != mediaCursor) {
                                mediaCursor.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            VRLog.d(TAG, e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            VRLog.d(TAG, "Removing unwanted bookmark -- END");
        }
    }
}
