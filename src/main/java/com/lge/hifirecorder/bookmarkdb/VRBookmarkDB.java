/*
 * Reads and writes bookmark rows through the ContentResolver at CommonUtils.CONTENT_URI, where
 * each row holds an audio id, a name and a position. The insert and delete overloads all pass
 * through one core insert and one core delete, which catch any exception and return null or 0
 * instead of throwing. The path-based methods first turn a file path into a media URI and use its
 * trailing id as the audio id, or 0 when the path cannot be resolved. haveBookmarks instead
 * queries a separate bookmark_info URI.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

public class VRBookmarkDB {
    static final String TAG = "VRBookmarkDBUtils";
    /**
     * Only haveBookmarks queries this URI, filtering its rows on del_cnt rather than on audio id.
     */
    public static final Uri BOOKMARK_INFO_URI = Uri.parse("content://com.lge.hifirecorder/bookmark_info");

    /**
     * Returns the URI of the new row, or null if the insert throws, so callers must handle null.
     */
    public static Uri insertBookmarkDB(Context context, ContentValues values) {
        VRLog.i(TAG, "----- insertBookmarkDB() START -----");
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(CommonUtils.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * The keys audio_id, name and position must match the provider's column names, or the insert
     * fails and this returns null.
     */
    public static Uri insertBookmarkDB(Context context, long audio_id, String name, long position) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("audio_id", audio_id);
            values.put("name", name);
            values.put("position", position);
            uri = insertBookmarkDB(context, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Passes the URI, where clause and arguments through unchanged, and logs the count even when
     * the delete threw and 0 is returned.
     */
    public static int deleteBookmarkDB(Context context, Uri uri, String wehreClause, String[] selecteArgs) {
        VRLog.i(TAG, "----- deleteBookmarkDB() START -----");
        int deletedNum = 0;

        try {
            deletedNum = context.getContentResolver().delete(uri, wehreClause, selecteArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VRLog.d(TAG, "deleteBookmarkDB(): deletedNum = " + deletedNum);
        return deletedNum;
    }

    public static int deleteBookmarkDB(Context context, long _id) {
        int deletedNum = 0;
        String where = "_id" + "=?";
        String[] selectionArgs = new String[]{Long.toString(_id)};
        try {
            deletedNum = deleteBookmarkDB(context, CommonUtils.CONTENT_URI, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedNum;
    }

    /**
     * A row is deleted only when both its _id and its position match, because the track_id
     * argument is bound to the position column.
     */
    public static int deleteBookmarkDBbyPos(Context context, long _id, long track_id) {
        int deletedNum = 0;
        String where = "_id" + "=? and " + "position" + "=?";
        String[] selectionArgs = new String[]{Long.toString(_id), Long.toString(track_id)};
        try {
            deletedNum = deleteBookmarkDB(context, CommonUtils.CONTENT_URI, where, selectionArgs);
        } catch (Exception e) {
            VRLog.d(TAG, e.getMessage());
        }
        return deletedNum;
    }

    /**
     * Rows stored with audio id -1 are the ones this removes.
     */
    public static int deleteTempBookmarkDB(Context context) {
        return deleteBookmarkDBByAudioID(context, -1);
    }

    public static int deleteBookmarkDBByAudioID(Context context, long audio_id) {
        int deletedNum = 0;
        String selection = "audio_id" + "=?";
        String[] selectionArgs = new String[]{Long.toString(audio_id)};
        try {
            deletedNum = deleteBookmarkDB(context, CommonUtils.CONTENT_URI, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedNum;
    }

    public static boolean bookmarkPositionExists(Context context, long audioid, long position) {
        // Matches any bookmark whose position falls within the surrounding whole-second range
        double positionStart = Math.floor(position / 1000.0) * 1000.0d;
        // The +1 keeps the range from being empty on exact seconds: 2500 gives [2000, 3000), while
        // 3000 gives floor 3000 and ceil(3.001)*1000 = 4000, so [3000, 4000).
        double positionEnd = Math.ceil((position + 1) / 1000.0) * 1000.0d;
        Cursor cursor = null;
        int count = 0;
        String[] projection = new String[]{"_id", "position"};
        // The numbers are written into the SQL as literals, so the doubles appear as values such
        // as 2000.0.
        String selection = "(" + "audio_id" + "=" + audioid + ") and (" + "position" + ">=" + positionStart + " and " + "position" + "<" + positionEnd + ")";
        try {
            cursor = context.getContentResolver().query(CommonUtils.CONTENT_URI, projection, selection, null, null);
            // If the query returns null, getCount throws; the catch leaves count at 0 and the
            // method reports no bookmark.
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        VRLog.d(TAG, "selection = " + selection + ", count = " + count);
        return count != 0;
    }

    /**
     * Returns an unstarted loader whose rows are sorted by position ascending. An empty path gives
     * audio id 0, as does a path that cannot be resolved, so either case loads the rows stored
     * under 0.
     */
    public static Loader<Cursor> getBookMarkCursor(Context context, String fullPathname) {
        Uri uriFromFullPathname;
        long audio_id;
        if (fullPathname == null || fullPathname.length() <= 0) {
            // Appending id 0 and then parsing it back yields audio id 0.
            uriFromFullPathname = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 0);
        } else {
            uriFromFullPathname = CommonUtils.getUriFromFullPathName(context, fullPathname);
        }
        if (uriFromFullPathname != null) {
            audio_id = ContentUris.parseId(uriFromFullPathname);
        } else {
            audio_id = 0;
        }
        String[] bookMarkProjection = new String[]{"_id", "audio_id", "name", "position"};
        String selection = "audio_id" + "=?";
        String[] selectionArg = new String[]{Long.toString(audio_id)};
        return new CursorLoader(context, CommonUtils.CONTENT_URI, bookMarkProjection, selection, selectionArg, "position" + " ASC");
    }

    /**
     * Resolves the path the same way as getBookMarkCursor, then returns true when at least one row
     * matches; a failed or null query returns false.
     */
    public static boolean hasBookmark(Context context, String fullPathname) {
        Uri uriFromFullPathname;
        long audio_id;
        if (fullPathname == null || fullPathname.length() <= 0) {
            uriFromFullPathname = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 0);
        } else {
            uriFromFullPathname = CommonUtils.getUriFromFullPathName(context, fullPathname);
        }
        if (uriFromFullPathname != null) {
            audio_id = ContentUris.parseId(uriFromFullPathname);
        } else {
            audio_id = 0;
        }
        String selection = "(" + "audio_id" + "=" + audio_id + ")";
        String[] projection = new String[]{"_id", "audio_id", "name", "position"};
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(CommonUtils.CONTENT_URI, projection, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count != 0;
    }

    /**
     * Unlike hasBookmark, a null or empty path deletes nothing and returns 0. A path that does not
     * resolve still deletes every row stored under audio id 0.
     */
    public static int deleteBookmark(Context context, String fullPathname) {
        VRLog.i(TAG, "-- deleteBookmark() --");
        int deletedNum = 0;
        if (fullPathname != null && fullPathname.length() > 0) {
            Uri uri = CommonUtils.getUriFromFullPathName(context, fullPathname);
            long _id = 0;
            if (uri != null) {
                _id = ContentUris.parseId(uri);
            }
            deletedNum = deleteBookmarkDBByAudioID(context, _id);
        }
        VRLog.i(TAG, "deleteCount = " + deletedNum);
        return deletedNum;
    }


    /**
     * Returns true when at least one bookmark_info row has del_cnt equal to 0; a null cursor makes
     * getCount throw, which is caught, so the result stays false.
     */
    public static boolean haveBookmarks(Context context) {
        boolean haveBookmarks = false;
        Cursor cursor = null;
        String selection = "del_cnt = 0";

        String[] projection = new String[2];
        projection[0] = "audio_id";
        projection[1] = "del_cnt";

        try {
            cursor = context.getContentResolver().query(BOOKMARK_INFO_URI, projection, selection, null, null);

            VRLog.d("VRBookmarkDBUtils", "Bookmark cursor.getCount() = " + cursor.getCount());

            if (0 < cursor.getCount()) {
                haveBookmarks = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return haveBookmarks;
    }

}
