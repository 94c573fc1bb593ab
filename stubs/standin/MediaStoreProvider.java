/*
 * Stand-in for Android's media provider (authority "media") as the app's phones have it: the
 * audio table, whose rows carry the file path in _data and the vendor's voicerecorder_info
 * ("address~event") and voicerecorder_meta columns, which Robolectric's own fake provider
 * refuses. SQLite-backed; serves content://media/<volume>/audio/media and
 * content://media/<volume>/audio/media/<id> with query, insert, update and delete
 * (selection, selectionArgs, sortOrder as given), and notifies observers of each change.
 *
 * All volumes share one table: the app lists recordings through content://media/external/...
 * while it inserts through MediaStore.getVolumeName(file), which names the volume after the path
 * (under Robolectric, paths outside /storage read as "internal"). Like the platform provider it
 * fills in _display_name from _data and volume_name from the URI when the caller gives none.
 *
 * Not in the app's manifest: the tests and the start register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Any volume name in the first segment matches, while the platform provider rejects a
        // volume it does not know.
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO_MEDIA);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_MEDIA_ID);
    }

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only these columns exist, a small part of the platform's audio table, so a
            // projection, selection or sort order naming any other column makes SQLite throw.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.Audio.Media.DATA + " TEXT, "
                    + MediaStore.Audio.Media.DISPLAY_NAME + " TEXT, "
                    + MediaStore.Audio.Media.TITLE + " TEXT, "
                    + MediaStore.Audio.Media.SIZE + " INTEGER, "
                    + MediaStore.Audio.Media.MIME_TYPE + " TEXT, "
                    + MediaStore.Audio.Media.DURATION + " INTEGER, "
                    + MediaStore.Audio.Media.ARTIST + " TEXT, "
                    + MediaStore.Audio.Media.IS_MUSIC + " INTEGER, "
                    + MediaStore.Audio.Media.DATE_ADDED + " INTEGER, "
                    + MediaStore.Audio.Media.DATE_MODIFIED + " INTEGER, "
                    + MediaStore.Audio.Media.VOLUME_NAME + " TEXT, "
                    + "voicerecorder_info TEXT, "
                    + "voicerecorder_meta TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case AUDIO_MEDIA:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_MEDIA_ID:
                return "vnd.android.cursor.item/audio";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection,
                selectionFor(uri, selection),
                argsFor(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != AUDIO_MEDIA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Unlike the platform provider, title, MIME type, size and dates are not derived from the
        // file; they stay null unless the caller supplies them.
        ContentValues row = withDerivedColumns(values);
        if (!row.containsKey(MediaStore.Audio.Media.VOLUME_NAME)) {
            row.put(MediaStore.Audio.Media.VOLUME_NAME, uri.getPathSegments().get(0));
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, row);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        notifyChange(itemUri);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, withDerivedColumns(values),
                selectionFor(uri, selection), argsFor(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the rows are removed; the platform provider also deletes each row's file, which
        // stays on disk here.
        int count = mHelper.getWritableDatabase().delete(TABLE, selectionFor(uri, selection),
                argsFor(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** For a row URI, the caller's selection is narrowed to that row's _id (the first argument). */
    private static String selectionFor(Uri uri, String selection) {
        switch (URI_MATCHER.match(uri)) {
            case AUDIO_MEDIA:
                return selection;
            case AUDIO_MEDIA_ID:
                String byId = MediaStore.Audio.Media._ID + "=?";
                return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != AUDIO_MEDIA_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static ContentValues withDerivedColumns(ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.Audio.Media.DATA);
        if (path != null && !row.containsKey(MediaStore.Audio.Media.DISPLAY_NAME)) {
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(path).getName());
        }
        return row;
    }

    /** A change on another volume's URI is also a change in the shared external listing. */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (!MediaStore.VOLUME_EXTERNAL.equals(uri.getPathSegments().get(0))) {
            Uri.Builder external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon();
            if (URI_MATCHER.match(uri) == AUDIO_MEDIA_ID) {
                external.appendPath(uri.getLastPathSegment());
            }
            getContext().getContentResolver().notifyChange(external.build(), null);
        }
    }
}
