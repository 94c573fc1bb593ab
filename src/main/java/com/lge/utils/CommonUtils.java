/*
 * Registers a recorded audio file in the media store and keeps a bookmark provider in step with
 * it. addToMediaDB checks its inputs and createContentValues builds a row from the file and its
 * metadata. createVoiceRecorderInfo may add an address~event tag. updateMediaContentProvider then
 * updates the row found by path, or inserts a new one, before updating bookmarks. sPreviousId
 * links a call with needBookmark false to a later call with it true. sEvenetLocationInfo keeps the
 * tag read by the last path lookup.
 */
package com.lge.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaFile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;

import java.io.File;

/**
 * CommonUtils
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    /**
     * An inserted id equal to this skips the re-pointing step in updateBookmarkDB. It also names
     * the placeholder bookmark row audio/-1 that the step updates.
     */
    public static final int AUDIO_TEMP_ID = -1;
    public static final String AUTHORITY = "com.lge.hifirecorder";
    /**
     * Bookmark provider: updateBookmarkDB updates audio/-1 under it, and queries and inserts
     * copied rows at it directly.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lge.hifirecorder/bookmark");
    private static final String IS_MUSIC = "is_music";
    private static final String ARTIST = "artist";
    private static final String DATE_ADDED = "date_added";
    public static final String DATE_MODIFIED = "date_modified";
    public static final String AUDIO_DATA = "_data";

    public static final String DURATION = "duration";

    /**
     * Joins address and event name in the stored tag: "Hall A" and "Meeting" become "Hall
     * A~Meeting".
     */
    public final static String VR_INFO_SEPARATOR = "~";

    /**
     * Audio id saved by the last non-bookmark update; the next needBookmark call copies that id's
     * bookmarks and resets this to 0.
     */
    private static long sPreviousId;
    /**
     * Tag column of the row last found by getUriFromFullPathName; each successful lookup
     * overwrites it, possibly with null.
     */
    public static String sEvenetLocationInfo = "";

    public static final int REQ_CODE_EULA = 10001;
    public static final int REQ_CODE_TIMER = 10002;
    public static final int MR_GET_SONG_URI = 10003;

    public static final int REQ_CODE_INIT_GUIDE = 10004;
    public static final int RUNTIME_EULA_REJECTED = 10005;

    public static final String sEULA_PACKAGE_NAME = "com.lge.eula";
    public static final String sCLASS_UNIFIED_EULA = sEULA_PACKAGE_NAME + ".UnifiedEula";
    public static final Uri sEULA_CONTENT_URI = Uri.parse("content://"
            + sEULA_PACKAGE_NAME + ".contentprovider/agreement");

    /**
     * Compared with the volume value isCNASPATH reads; any other value, including its -1 default,
     * gives false.
     */
    public static final int CNAS_STORAGE_TYPE = 262145;

    public static final String AUDIO_ID = "audio_id";

    private static final String COL_VR_ADDRESS_N_EVENTNAME = "voicerecorder_info";

    public static final int TEST_MODE = 3;
    public static final int ATTACH_MMS_MODE = 4;
    public static final int ATTACH_EMAIL_MODE = 5;

    /**
     * create content values
     *
     * @param context
     * @param enterMode
     * @param toneFileObj
     * @return content values
     */
    private static ContentValues createContentValues(Context context, int enterMode,
                                                     File toneFileObj) {
        ContentValues cv = new ContentValues();
        long current = System.currentTimeMillis();
        // Both timestamps are in milliseconds and are divided by 1000 before storing, so
        // 12,345,678 ms becomes 12,345 s.
        long modDate = toneFileObj.lastModified();
        int duration = 0;
        String requestType = null;
        int is_music = 0;

        String fullName = toneFileObj.getName();

        long size = toneFileObj.length();
        // Title is the name up to the last dot, so memo.m4a gives memo. The name must contain a
        // dot: otherwise lastIndexOf returns -1 and substring throws here, outside the try block.
        String subTitle = fullName.substring(0, fullName.lastIndexOf('.'));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure in this block returns null, including a missing duration, whose null
            // makes parseInt throw. That null makes both addToMediaDB overloads return null
            // without touching any provider.
            retriever.setDataSource(toneFileObj.getAbsolutePath());

            requestType = MediaFile.getMimeTypeForFile(toneFileObj.getAbsolutePath());

            duration = Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        VRLog.i(TAG, "IS_MUSIC = " + is_music);
        VRLog.i(TAG, "size = " + size);
        VRLog.i(TAG, "subTitle = " + subTitle);
        VRLog.i(TAG, "file.getAbsolutePath() = " + toneFileObj.getAbsolutePath());
        VRLog.i(TAG, "(current / 1000) = " + (current / 1000));
        VRLog.i(TAG, "(modDate / 1000) = " + (modDate / 1000));
        VRLog.i(TAG, "requestType = " + requestType);
        VRLog.i(TAG, "mDuration = " + duration);

        // is_music is always 0 here and is stored as the string "0".
        cv.put(IS_MUSIC, is_music + "");
        cv.put(MediaStore.Images.ImageColumns.SIZE, size);
        cv.put(MediaStore.MediaColumns.TITLE, subTitle);
        cv.put(AUDIO_DATA, toneFileObj.getAbsolutePath());
        cv.put(DATE_ADDED, (int) (current / 1000));
        cv.put(DATE_MODIFIED, (int) (modDate / 1000));
        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, requestType);
        cv.put(DURATION, duration);
        cv.put(ARTIST, readDeviceName(context));

        return cv;
    }

    /**
     * create voice recorder information
     *
     * @param cv
     * @param enterMode
     * @return content values
     */
    private static ContentValues createVoiceRecorderInfo(ContentValues cv, int enterMode) {
        // Passes a null from createContentValues through, so the caller's null check aborts.
        if (cv == null) {
            return null;
        }

        // Address and event come from the shared MetaInfoUtils instance, so they reflect whatever
        // was last set there.
        String address = MetaInfoUtils.getInstance().getAddress();
        String eventName = MetaInfoUtils.getInstance().getEventName();

        // Attachment modes do not store the address and event name
        if (ATTACH_MMS_MODE != enterMode && ATTACH_EMAIL_MODE != enterMode) {
            // The column is written only when at least one part is non-empty, and the other part
            // goes in as is. An address with a null event gives "Hall A~null"; with an empty event
            // it gives "Hall A~".
            if ((eventName != null && !eventName.isEmpty())
                    || (address != null && !address.isEmpty())) {

                cv.put(COL_VR_ADDRESS_N_EVENTNAME,
                        address + VR_INFO_SEPARATOR + eventName);
            }
        }
        return cv;
    }

    /**
     * update the media content provider
     * @param context
     * @param toneFileObj
     * @param cv
     * @param needBookmark
     * @return
     */
    private static Uri updateMediaContentProvider(Context context, File toneFileObj,
                                                  ContentValues cv, boolean needBookmark) {
        Uri urlResults = null;
        int updateNum = 0;
        ContentResolver resolver = context.getContentResolver();

        if (resolver == null) {
            VRLog.e(TAG, "null == resolver, MediaDB insert failed.");
            return urlResults;
        }

        Uri base = null;
        // The insert target is the audio collection of the volume that holds the file.
        base = MediaStore.Audio.Media.getContentUri(MediaStore.getVolumeName(toneFileObj));
        // A non-null result means the path already has a media row, which is updated in place and
        // whose URI is reused; otherwise a new row is inserted.
        Uri uri = getUriFromFile(context, toneFileObj); /* Get the URI from file */
        try {
            if (uri != null) { /*
                                * If the URI is not null, just update the existing file
                                */
                urlResults = uri;
                // The updated row count is ignored; the found URI is returned even if no row
                // changed.
                resolver.update(urlResults, cv, null, null);
            } else {
                urlResults = resolver.insert(base, cv);
            }
            // A null from insert, or any exception below, ends with null and skips the bookmark
            // step.
            if (urlResults == null) {
                return null;
            }
        } catch (SQLiteFullException ex) {
            ex.printStackTrace();
            return null;
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        VRLog.i(TAG, " Real ContentURI : " + urlResults);
        // The bookmark update reuses the duration and seconds-based date just stored. Its row
        // count is only logged and does not change the return value.
        updateNum = updateBookmarkDB(context, urlResults, toneFileObj.getAbsolutePath(),
                cv.getAsInteger(DURATION), cv.getAsLong(DATE_MODIFIED), needBookmark);
        VRLog.d(TAG, "BookmarkDB updateNum = " + updateNum);
        return urlResults;
    }

    /**
     * add recorded voice file into MediaDB
     * @param context
     * @param enterMode
     * @param toneFileObj
     * @return URI
     */
    public static Uri addToMediaDB(Context context, int enterMode, File toneFileObj) {
        // Same as the four-argument form with needBookmark false, so it saves the new id in
        // sPreviousId instead of copying bookmarks.
        return addToMediaDB(context, enterMode, toneFileObj, false);
    }

    /**
     * add recorded voice file into MediaDB
     * @param context
     * @param enterMode
     * @param toneFileObj
     * @param needBookmark
     * @return URI
     */
    public static Uri addToMediaDB(Context context, int enterMode, File toneFileObj,
                                   boolean needBookmark) {
        ContentValues cv = null;
        VRLog.i(TAG, "addToMediaDB() -- start");
        // Checks run in order: null arguments, then test mode, then a missing file. Each returns
        // null before any provider access.
        if (context == null || toneFileObj == null) {
            return null;
        }
        if (TEST_MODE == enterMode) {
            VRLog.d(TAG, "VRConstants.EnterMode.TEST_MODE == enterMode");
            return null;
        } if (false == toneFileObj.exists()) {
            VRLog.e(TAG, "file not found");
            return null;
        }
        cv = createContentValues(context, enterMode, toneFileObj);

        // The tag column is added only when this build flag is on; otherwise the row has no
        // address or event tag.
        if (VRConfig.IS_TAG_SUPPORTS) {
            cv = createVoiceRecorderInfo(cv, enterMode);
        }
        // cv is null here when metadata extraction failed or the file name broke the title step.
        if (cv == null) {
            return null;
        }
        return updateMediaContentProvider(context, toneFileObj, cv, needBookmark);
    }

    /**
     * get URI from file
     * @param context
     * @param file
     * @return URI
     */
    public static Uri getUriFromFile(Context context, File file) {
        String fullPathName = null;
        // A path with no file on disk yields null without querying the provider.
        if (null == file || false == file.exists()) {
            VRLog.e(TAG, "(null == file) || (false == file.exists())");
            return null;
        }
        fullPathName = file.getAbsolutePath();
        return getUriFromFullPathName(context, fullPathName);
    }

    /**
     * get URI from full path name
     * @param context
     * @param fullPathName
     * @return URI
     */
    public static Uri getUriFromFullPathName(Context context, String fullPathName) {
        if (null == fullPathName || 0 == fullPathName.length()) {
            VRLog.e(TAG, "null == fullPathName");
            return null;
        }
        VRLog.i(TAG, "fullPathName : " + fullPathName);
        final String[] columns = new String[] {
                MediaStore.Audio.AudioColumns._ID,
                COL_VR_ADDRESS_N_EVENTNAME
        };
        Uri retUri = null;
        Cursor cursor = null;
        try {
            File f1 = new File(fullPathName);
            ContentResolver resolver = context.getContentResolver();

            // Looks in the audio collection of the file's volume for a row whose DATA column
            // equals the exact path.
            Uri base = MediaStore.Audio.Media.getContentUri(MediaStore.getVolumeName(f1));

            cursor = resolver.query(base, columns, MediaStore.Audio.AudioColumns.DATA + "=?",
                    new String[] {fullPathName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row is used.
                Uri foundUri = ContentUris.withAppendedId(base, cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID)));
                // retUri is set only after the tag column is read. If that read throws, the catch
                // below leaves the result null even though a row matched.
                final int address_n_event_index =
                        cursor.getColumnIndexOrThrow(COL_VR_ADDRESS_N_EVENTNAME);

                sEvenetLocationInfo = cursor.getString(address_n_event_index);
                VRLog.i(TAG, "EventNLocation : " + sEvenetLocationInfo);
                retUri = foundUri;
            }
        } catch (Exception ex) {
            // lookup failures leave the URI unresolved
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        VRLog.i(TAG, "retUri : " + retUri);
        return retUri;
    }

    private static String readDeviceName(Context context) {
        // Reads the device-name key from global settings when multiple users are supported,
        // otherwise from system settings. The result is null when the key is unset.
        return UserManager.supportsMultipleUsers() ? Settings.Global.getString(
                context.getContentResolver(),
                "lg_device_name") : Settings.System
                .getString(context.getContentResolver(),
                        "lg_device_name");
    }

    /**
     * Updates the bookmark DB.
     *
     * @param context Context variable
     * @param uri Uri of the bookmark
     * @param where WHERE filter for bookmark
     * @param selectionArgs ArgumentList for bookmark
     * @return the number of rows which are updated in bookmark db
     */
    public static int updateBookmarkDB(Context context, Uri uri, ContentValues cv,
                                       String where, String[] selectionArgs) {
        VRLog.i(TAG, "----- updateBookmarkDB() START -----");
        int updateNum = 0;

        // Any provider exception is printed and reported as 0 rows updated.
        try {
            updateNum = context.getContentResolver().update(uri, cv, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateNum;
    }

    /**
     * To add or update bookmark to Bookmark DB, then check whether the bookmark DB register
     * with previous file or not. If there was previous playback position, then it will be
     * written to new file.
     *
     * @param context Context variable
     * @param uri Uri of the bookmark
     * @param path Current Path of the created file
     * @param duration Total duration of the created file
     * @param added Date modified of the created file
     * @return the number of rows which are updated into bookmark db
     */
    private static int updateBookmarkDB(Context context, Uri uri, String path,
                                        long duration, long added, boolean needBookmark) {

        Cursor cursor = null;
        int updateNum = 0;

        try {
            // parseId takes the last path segment as the media row id; a URI without a numeric id
            // throws and is caught below, returning 0.
            long id = ContentUris.parseId(uri);
            if (AUDIO_TEMP_ID != id) {
                // Non-bookmark call: re-points the placeholder row audio/-1 at the new file's id,
                // path, duration and date, and saves the id for a later needBookmark call.
                if (false == needBookmark) {
                    Uri euri = Uri.withAppendedPath(CONTENT_URI, "audio/" + AUDIO_TEMP_ID);
                    VRLog.i(TAG, "id = " + id + "path = " + path + "duration = " + duration);

                    ContentValues cv = new ContentValues();
                    cv.put("audio_id", Long.valueOf(id));
                    cv.put("_data", path);
                    cv.put("duration", Long.valueOf(duration));
                    cv.put("date_modified", Long.valueOf(added));

                    updateNum = updateBookmarkDB(context, euri, cv, null, null);
                    sPreviousId = id;
                }
            }

            // With needBookmark false, the copy step is skipped and the placeholder update count
            // is returned. With it true, updateNum stays 0.
            if (false == needBookmark) {
                return updateNum;
            }

            String[] proj = new String[] {
                    "position", "name"
            };
            // Reads the id saved by the last non-bookmark call, then clears it, so a second
            // needBookmark call queries audio_id=0. For example, a call with id 42 and false,
            // followed by one with id 57 and true, inserts a copy of each bookmark of 42 under 57.
            String where = "(audio_id=" + sPreviousId + ")";
            sPreviousId = 0;

            cursor = context.getContentResolver().query(CONTENT_URI, proj, where, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // One ContentValues is reused; each pass overwrites all three keys before its
                // insert.
                ContentValues values = new ContentValues();
                do {
                    int colName = cursor.getColumnIndexOrThrow("name");
                    int colPosi = cursor.getColumnIndexOrThrow("position");
                    String bookMarkName = cursor.getString(colName);
                    long bookmarkPos = cursor.getLong(colPosi);

                    values.put("name", bookMarkName);
                    values.put("position", Long.valueOf(bookmarkPos));
                    values.put("audio_id", Long.valueOf(id));
                    context.getContentResolver().insert(CONTENT_URI, values);

                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateNum;
    }

    /**
     * check whether the MediaPlayer supports recorded file.
     *
     * @param context
     * @param uri
     * @return true if recorded file is mot noise.
     */
    public static boolean doesSupportMediaPlayer(Context context, Uri uri) {
        boolean bResult = false;
        try {
            // MediaPlayer.create returns null when it cannot prepare the source, so release then
            // throws and the catch reports false. A successful player is released at once.
            MediaPlayer mp = MediaPlayer.create(context, uri);
            mp.release();
            bResult = true;
        } catch (Exception e) {
            VRLog.d(TAG, "File not supported");
        }
        return bResult;
    }

    /**
     * check CNAS path
     *
     * @param context
     * @param uri
     * @return true if storage is CNAS.
     */
    public static boolean isCNASPATH(Context context, Uri uri) {
        // Stays -1, giving false, when the URI has no row or the query fails.
        int storage = -1;
        Cursor c = null;
        try {
            String[] mProjection = new String[] {
                MediaStore.Images.ImageColumns.VOLUME_NAME
            };
            VRLog.i(TAG, " isCNASPATH -- URI : " + uri);
            c = context.getContentResolver().query(uri, mProjection, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // The volume column is read as an int and compared with CNAS_STORAGE_TYPE.
                storage = c.getInt(c
                        .getColumnIndex(MediaStore.Images.ImageColumns.VOLUME_NAME));
                VRLog.d(TAG, "returned cursor storage: " + storage);
            }
        } catch (Exception e) {
            VRLog.d(TAG, "Failed to get storage type ");
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return (storage == CNAS_STORAGE_TYPE ? true : false);
    }

    /**
     * add recorded voice in all mode
     */
    public static Uri addToMediaDB(Context context, String voiceEvent, String voiceAddress,
                                   boolean needBookmark, int enterMode, File toneFileObj) {
        ContentValues cv = null;
        // Same checks, in the same order, as the four-argument form. Here the tag comes from the
        // arguments instead of MetaInfoUtils. The media update always runs with needBookmark
        // false, so sPreviousId is set rather than bookmarks copied.
        if (context == null || toneFileObj == null) {
            return null;
        }
        if (TEST_MODE == enterMode) {
            VRLog.d(TAG, "VRConstants.EnterMode.TEST_MODE == enterMode");
            return null;
        }
        if (false == toneFileObj.exists()) {
            VRLog.e(TAG, "file not found");
            return null;
        }
        cv = createContentValues(context, enterMode, toneFileObj);

        if (VRConfig.IS_TAG_SUPPORTS) {
            cv = createVoiceRecorderInfo(cv, enterMode, voiceEvent, needBookmark, voiceAddress);
        }
        if (cv == null) {
            return null;
        }
        return updateMediaContentProvider(context, toneFileObj, cv, false);
    }

    private static ContentValues createVoiceRecorderInfo(ContentValues cv, int enterMode,
                                                         String address, boolean needBookmark, String eventName) {
        if (cv == null) {
            return null;
        }

        // Attachment modes do not store the address and event name
        if (ATTACH_MMS_MODE != enterMode && ATTACH_EMAIL_MODE != enterMode) {
            // Same rule as the other overload: in an attachment mode, or when both parts are null
            // or empty, cv is returned without the tag.
            if ((eventName != null && !eventName.isEmpty())
                    || (address != null && !address.isEmpty())) {

                cv.put(COL_VR_ADDRESS_N_EVENTNAME,
                        address + VR_INFO_SEPARATOR + eventName);
            }
        }
        return cv;
    }

    /**
     * Resolves a URI to a file path in two queries. It reads audio_id from the first row of the
     * given URI, then reads _data for that id from VRConstants.MEDIA_URI. It returns null if
     * either query finds no row or throws. Both cursors are closed in the finally block.
     */
    public static String getRelativeAudioPath(Context context, Uri uri) {
        String filepath = null;
        Cursor c = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(uri, new String[] {AUDIO_ID}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                int audioIdIndex = cursor.getColumnIndexOrThrow(AUDIO_ID);
                long audioId = cursor.getLong(audioIdIndex);

                c = resolver.query(VRConstants.MEDIA_URI, new String[] {AUDIO_DATA},
                        MediaStore.Audio.AudioColumns._ID + "=?",
                        new String[] {String.valueOf(audioId)}, null);

                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();

                    int audioColumnIndex = c.getColumnIndexOrThrow(AUDIO_DATA);
                    filepath = c.getString(audioColumnIndex);
                }
            }
        } catch (Exception e) {
            VRLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {

                cursor.close();
            }
            if (c != null) {
                c.close();
            }
        }
        return filepath;
    }
}
