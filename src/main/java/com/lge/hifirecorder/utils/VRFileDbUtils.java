/*
 * Looks up audio files in the platform media store through the content resolver, keyed by a file
 * path matched against the DATA column, by _ID or by content URI, and checks proposed file names.
 * Each query reads only the first matching row, catches exceptions and closes its cursor in
 * finally, so callers get a fallback value instead of an exception.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.utils.VRLog;

public class VRFileDbUtils {
    private static final String TAG = "VRFileDbUtils";

    /**
     * Flags a name that holds any of / \ : * ? < > | " or a newline, or is made only of spaces:
     * "a:b" and "   " are invalid, "rec 1" is not. Null or empty input returns false. Only the
     * space character counts as blank, so a tab-only name passes.
     */
    public static boolean isFileNameInvalid(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        boolean invalid = false;
        boolean validCharExist = false;
        String invalidCharString = "/\\:*?<>|\"\n";
        int invalidCharLength = invalidCharString.length();
        int textLength = text.length();
        for (int index = 0; index < textLength; index++) {
            if (text.charAt(index) != ' ') {
                validCharExist = true;
            }
            for (int i = 0; i < invalidCharLength; i++) {
                if (text.charAt(index) == invalidCharString.charAt(i)) {
                    invalid = true;
                    break;
                }
            }
        }
        if (invalid || !validCharExist) {
            invalid = true;
        }
        VRLog.i(TAG, "bInvalid = " + invalid);
        return invalid;
    }

    /**
     * A null or empty path gives null. A null context, no matching row or any query failure gives
     * the default audio/mpeg, so a non-null result does not prove the file is indexed. If several
     * rows share one path, the first wins.
     */
    public static String getMimeType(Context context, String fullPathName) {
        if (null == fullPathName || 0 == fullPathName.length()) {
            VRLog.e(TAG, "null == strFullPathName");
            return null;
        }
        if(null == context) {
            return "audio/mpeg";
        }
        String mimeType = "audio/mpeg";
        Cursor cursor = null;
        VRLog.i(TAG, "strFullPathName : " + fullPathName);
        try {
            final String[] specifiedColumn = { MediaStore.Audio.Media.MIME_TYPE };
            String whereClause = MediaStore.Audio.Media.DATA + "=?";
            String[] whereClauseTokens = { fullPathName };
            Uri uri = VRFileDB.getStorageSpecifcUri(fullPathName);
            cursor = context.getContentResolver().query(uri, specifiedColumn, whereClause, whereClauseTokens, null);
            if (null != cursor && 0 < cursor.getCount()) {
                cursor.moveToFirst();
                mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        VRLog.i(TAG, "mimeType : " + mimeType);
        return mimeType;
    }

    /**
     * Negative ids return null without querying, while 0 is still queried. No match, a null
     * context or any exception also yields null, because the context call sits inside the try.
     */
    public static String getFullPathNameFromAudioId(Context context, long audioId) {
        String fullPathName = null;

        if ( 0 > audioId) {
            VRLog.d(TAG, "0 > audioId");
            return null;
        }
        Cursor cursor = null;
        try {

            final String[] CURSOR_COLUMNS = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA
            };
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    CURSOR_COLUMNS, MediaStore.Audio.Media._ID + "=?",
                    new String[]{
                            Long.toString(audioId)
                    }, null);

            if (null != cursor && 0 < cursor.getCount()) {
                cursor.moveToFirst();
                fullPathName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        VRLog.i(TAG, "getFullPathNameFromAudioId() return : " + fullPathName);
        return fullPathName;
    }

    /**
     * Returns 0 for a null or empty path, no matching row, a missing SIZE column or a thrown
     * query, so a zero-byte file and a failed lookup look the same.
     */
    public static long getFileSizeFromFullPathName(Context context, String fullPathName) {
        long fileSize = 0;
        final String[] specifiedColumn = {MediaStore.Audio.Media.SIZE};
        if (null == fullPathName || 0 == fullPathName.length()) {
            VRLog.e(TAG, "null == fullPathName");
            return 0;
        }
        VRLog.i(TAG, "fullPathName : " + fullPathName);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VRFileDB.getStorageSpecifcUri(fullPathName),
                    specifiedColumn,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{fullPathName},
                    null);
            if (null != cursor && 0 < cursor.getCount()) {
                cursor.moveToFirst();
                fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            }
        } catch (Exception e) {
            // the size stays 0 when the lookup fails
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        VRLog.i(TAG, "fileSize : " + fileSize);
        return fileSize;
    }

    /**
     * Queries with a null projection, so every column comes back. The result is the DATA path when
     * a row exists, an empty string when the cursor is null or empty, and null when anything
     * throws, including a missing DATA column.
     */
    public static String getAudioFilepathFromUri(Context context, Uri audioUri) {
        String filePath = "";
        String column = MediaStore.Audio.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(audioUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            VRLog.i(TAG, "getAudioFilepathFromUri:filePath" + filePath);
            // Returning inside try still runs finally, so the cursor is closed on this path too.
            return filePath;
        } catch (Exception ex) {
            VRLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Appends the matching row's _ID to the collection URI, so a row with id 42 yields that URI
     * followed by /42. With no matching row the bare collection URI comes back. Null is returned
     * only for a null or empty path or a thrown query.
     */
    public static Uri getContentUriFromFilePath(Context context, String fullPathName) {
        Uri contentUri = VRFileDB.getStorageSpecifcUri(fullPathName);
        final String[] specifiedColumn = {MediaStore.Audio.Media._ID};
        Uri resultUri = null;
        if (null == fullPathName || 0 == fullPathName.length()) {
            VRLog.e(TAG, "null == fullPathName");
            return null;
        }
        VRLog.i(TAG, "fullPathName : " + fullPathName);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri,
                    specifiedColumn,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{fullPathName},
                    null);
            if (null != cursor && 0 < cursor.getCount()) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex(specifiedColumn[0]));
                contentUri = Uri.parse(contentUri + "/" + id);
            }
            resultUri = contentUri;
        } catch (Exception e) {
            // null is returned when the lookup fails
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return resultUri;
    }
}
