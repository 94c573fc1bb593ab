/*
 * Keeps recording bookmarks in a local SQLite database and serves them to other components as a
 * content provider. Each bookmark row in the "bookmark" table carries an audio_id, and
 * "bookmark_info" holds one row per audio_id with the file path, duration, modification time and a
 * del_cnt counter. Insert and delete keep the two tables paired: the first bookmark for an id
 * creates its info row from MediaStore, and removing the last bookmark drops it. A content
 * observer on the media store repairs, re-keys, ages or restores info rows as files change. In the
 * full table sync, an entry left unmatched for five passes in a row is deleted.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lge.hifirecorder.utils.VRConstants;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkProvider extends ContentProvider {

	private final boolean ENABLE_LOG = true;
	private final String TAG = "VRBookmarkProvider";
	private final String DATABASE_NAME = "bookmark.db";
	private final int DATABASE_VERSION = 4;
	/**
	 * Limits the MediaStore query in syncTable to non-music audio of the listed MIME types, so
	 * only recordings are matched against bookmark_info.
	 */
	public static final String LISTUP_SELECTION =
			MediaStore.Audio.Media.IS_MUSIC + "=0 "
					+ " and "
					+ " ( "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/3gpp' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/mpeg' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/wav' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/mp4' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/x-wav' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/flac' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/aac' or "
					+ MediaStore.Audio.Media.MIME_TYPE + "= 'audio/amr'"
					+ ")";

	private BookmarkDBHelper dbHelper;
	/**
	 * Runs syncTable on MSG_SYNC_TABLE; an EXTERNAL change in the observer removes any such queued
	 * message.
	 */
	private Handler mHandler;

	private static final int MSG_SYNC_TABLE = 1;
	private static final int MSG_SYNC_DELAY = 200;
	
	/**
	 * Match codes for this provider's URIs; the value -1 in the AUDIO_TEMP_ID path marks bookmarks
	 * whose recording has no media id yet.
	 */
	private static final int BOOKMARK = 1;
	private static final int BOOKMARK_ID = 2;
	private static final int AUDIO_ID = 10;
	private static final int AUDIO_TEMP_ID = 11;
	private static final int BOOKMARK_INFO = 20;
	private static final int BOOKMARK_INFO_ID = 21;

	/**
	 * Match codes for media store URIs seen by the observer, kept in a separate matcher so they
	 * cannot collide with the codes above.
	 */
	private static final int EXTERNAL = 3;
	private static final int AUDIO_MEDIA = 1;
	private static final int AUDIO_MEDIA_ID = 2;
	private static final int RENAME = 4;

	private static final UriMatcher URI_MATCHER;
	private static final UriMatcher MEDIA_URI_MATCHER;

	/**
	 * Column positions matter: in syncTable, duration is index 0, _data is index 1 and _ID is
	 * index 2 in the MediaStore cursor.
	 */
	public static final String [] PROJECTION = new String [] {
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.DATA,
		BaseColumns._ID,
		MediaStore.Audio.Media.DATE_MODIFIED
	};

	static {
		// Routes bookmark, bookmark/<id>, bookmark/audio/-1, bookmark/audio/<id>, bookmark_info
		// and bookmark_info/<id> under the com.lge.hifirecorder authority.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.lge.hifirecorder", "bookmark", BookmarkProvider.BOOKMARK);
		URI_MATCHER.addURI("com.lge.hifirecorder", "bookmark" + "/#", BookmarkProvider.BOOKMARK_ID);
		URI_MATCHER.addURI("com.lge.hifirecorder", "bookmark" + "/" + "audio/" + Integer.toString(-1), BookmarkProvider.AUDIO_TEMP_ID);
		URI_MATCHER.addURI("com.lge.hifirecorder", "bookmark" + "/" + "audio/#", BookmarkProvider.AUDIO_ID);
		URI_MATCHER.addURI("com.lge.hifirecorder", "bookmark_info" + "/", BookmarkProvider.BOOKMARK_INFO);
		URI_MATCHER.addURI("com.lge.hifirecorder", "bookmark_info" + "/#", BookmarkProvider.BOOKMARK_INFO_ID);

		MEDIA_URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		MEDIA_URI_MATCHER.addURI("media", "external", EXTERNAL);
		MEDIA_URI_MATCHER.addURI("media", "*/audio/media", AUDIO_MEDIA);
		MEDIA_URI_MATCHER.addURI("media", "*/audio/media/#", AUDIO_MEDIA_ID);
		MEDIA_URI_MATCHER.addURI("media", "external/audio/media/#", RENAME);
		MEDIA_URI_MATCHER.addURI("media", "external/audio/media", AUDIO_MEDIA);

		
	}

	/**
	 * Created in the constructor, so it already exists when onCreate registers it and shutdown
	 * unregisters it.
	 */
	private ContentObserver mMediaDBObserver;

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Finds the target bookmark rows through this provider's own query, so the URI filters apply,
	 * then deletes them one _id at a time. Returns the number of bookmark rows removed, or 0 when
	 * the database cannot be opened or nothing matches.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int rows = 0;

		if(ENABLE_LOG){ VRLog.i(TAG,"delete"); }

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return rows;
		}
		if(db == null || uri == null) {
			return rows;
		}
		
		// Column 0 is audio_id and column 1 is _id, which the loop below reads by position.
		Cursor CountCursor = query(uri, new String[] { "audio_id", "_id" }, selection, selectionArgs,
				null);
		if (CountCursor == null || CountCursor.getCount() == 0) {
			if(CountCursor != null){
				CountCursor.close();
			}
			return rows;
		}

		while (CountCursor.moveToNext()) {
			int audio_id = CountCursor.getInt(0);
			int temp = db.delete("bookmark",
					"_id="
							+ CountCursor.getInt(1), null);
			rows += temp;

			// After each deletion, the info row is dropped once no bookmark is left for that
			// audio_id; for example, deleting the last of three bookmarks of audio 42 also removes
			// bookmark_info row 42.
			Cursor cursor = db.query("bookmark", null,
					"audio_id=" + audio_id, null,
					null, null, null);

			if (cursor != null) {
				if (cursor.getCount() == 0) {
					db.delete("bookmark_info",
							"audio_id=" + audio_id, null);
				}
				cursor.close();
			}
		}
		CountCursor.close();

		// Observers are notified only when something was actually removed.
		if (rows != 0) {
			this.getContext().getContentResolver()
					.notifyChange(CommonUtils.CONTENT_URI, null);
		}
		return rows;
	}

	/**
	 * Returns true only when this call created the info row, so callers know to remove it again if
	 * their own insert fails. Ids of -1 are skipped because such recordings have no MediaStore
	 * entry to copy. It throws SQLException when the row is missing and MediaStore yields none.
	 */
	private boolean checkBookMarkInfo(Uri uri, int audio_id) {

		boolean retinsert = false;

		if (audio_id != -1 && checkBookmarkInfoT(uri, audio_id) == false) {
			if (addBookmarkInfoT(audio_id) == true) {
				retinsert = true;
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return retinsert;
	}

	/**
	 * Accepts only the bookmark and bookmark/audio/-1 URIs; values must contain an integer
	 * audio_id. The info row is ensured before the bookmark is written, and any other URI throws
	 * IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		if(ENABLE_LOG){ VRLog.i(TAG,"insert"); }
		int audio_id;
		Uri newBookmark;

		if(uri == null){
			return null;
		}

		switch (BookmarkProvider.URI_MATCHER.match(uri)) {
		case BOOKMARK:
		case AUDIO_TEMP_ID:
			audio_id = values
					.getAsInteger("audio_id");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		boolean retinsert = checkBookMarkInfo(uri, audio_id);

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return null;
		}
		if(db == null){
			return null;
		}
		// With CONFLICT_REPLACE, a row that clashes on a unique constraint is replaced rather than
		// rejected.
		long rowId = db.insertWithOnConflict("bookmark", null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId > 0) {
			newBookmark = ContentUris.withAppendedId(
					CommonUtils.CONTENT_URI, rowId);
			this.getContext().getContentResolver()
					.notifyChange(newBookmark, null);
			return newBookmark;
		} else {
			// Undoes the info row created above for this call, then throws so the caller sees the
			// failure.
			if (retinsert) {
				db.delete("bookmark_info", "audio_id="
						+ audio_id, null);
			}
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Inserts a batch of bookmarks for one recording given as bookmark/audio/<id>; returns how
	 * many rows were stored.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		if(ENABLE_LOG){ VRLog.i(TAG,"bulkInsert"); }
		int audio_id = 0;
		int numInserted = 0;

		if(uri == null){
			return 0;
		}
		if (BookmarkProvider.URI_MATCHER.match(uri) != AUDIO_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Path segments are [bookmark, audio, <id>], so index 2 is the audio id.
		audio_id = Integer.parseInt(uri.getPathSegments().get(2));

		boolean retinsert = checkBookMarkInfo(uri, audio_id);

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return 0;
		}
		if(db == null){
			return 0;
		}
		int len = values.length;
		for (int i = 0; i < len; ++i) {
			if (values[i] == null) {
				continue;
			}
			int temp_id = values[i]
					.getAsInteger("audio_id");
			// Null entries and entries whose audio_id differs from the URI id are skipped
			// silently; with URI id 42, a value carrying audio_id 7 is not inserted.
			if (temp_id == audio_id) {
				long rowId = db.insert("bookmark",
						null, values[i]);
				if (rowId > 0) {
					numInserted++;
				}
			}
		}
		// An info row created by this call is removed when none of the batch was stored, leaving
		// no info row without bookmarks.
		if (retinsert) {
			if (numInserted == 0) {
				db.delete("bookmark_info", "audio_id="
						+ Integer.toString(audio_id), null);
			}
		}
		return numInserted;
	}

	/**
	 * Any exception from building the helper or registering the observer is swallowed, and the
	 * provider still reports a successful start.
	 */
	@Override
	public boolean onCreate() {

		if (ENABLE_LOG) {
			VRLog.i(TAG, "onCreate");
		}

		Context context = getContext();

		try {
			dbHelper = new BookmarkDBHelper(context, DATABASE_NAME, null,
					DATABASE_VERSION);
			registerObservers();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Removes the media store observer before the base shutdown.
	 */
	@Override
	public void shutdown() {

		if (ENABLE_LOG) {
			VRLog.i(TAG, "shutdown");
		}
		unregisterObservers();
		super.shutdown();
	}

	/**
	 * Returns the number of bookmark rows changed; URIs other than the three handled cases return
	 * 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		if(ENABLE_LOG){ VRLog.i(TAG,"update"); }

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return 0;
		}
		if(db == null || uri == null){
			return 0;
		}
		
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case BOOKMARK:
			count = db.update("bookmark", values, selection, selectionArgs);
			break;

		// The id from bookmark/<id> is ANDed with any caller selection; for example, bookmark/5
		// with selection "name='a'" becomes _id=5 AND (name='a').
		case BOOKMARK_ID:
			String id = uri.getPathSegments().get(1);
			count = db.update("bookmark",
					values,
					"_id"
							+ "="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		// Re-keys bookmarks saved under audio_id -1 to the real id in values, which must also
		// carry _data, duration and date_modified for the new info row.
		case AUDIO_TEMP_ID:
			ContentValues values1 = new ContentValues();
			ContentValues values2 = new ContentValues();
			values1.put("audio_id",
					values.getAsInteger("audio_id"));

			values2.put("audio_id",
					values.getAsInteger("audio_id"));
			values2.put("_data",
					values.getAsString("_data"));
			values2.put("duration",
					values.getAsInteger("duration"));
			values2.put("date_modified",
					values.getAsLong("date_modified"));

			count = db.update("bookmark",
					values1,
					"audio_id"
							+ "=-1"
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			// The info row is written only when at least one -1 bookmark was moved.
			if (count > 0) {
				db.insert("bookmark_info", null, values2);
			}
			break;
		}
		return count;
	}

	/**
	 * Returns rows from bookmark or bookmark_info depending on the URI; the cursor is registered
	 * for notifications on the requested URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if(uri == null){
			return null;
		}

		// Unmatched URIs, including plain bookmark, query the whole bookmark table with only the
		// caller's selection.
		qb.setTables("bookmark");

		switch (URI_MATCHER.match(uri)) {
		case AUDIO_ID:
		case AUDIO_TEMP_ID:
			qb.setTables("bookmark");
			qb.appendWhere("audio_id="
					+ uri.getPathSegments().get(2));
			break;

		case BOOKMARK_ID:
			qb.setTables("bookmark");
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;

		case BOOKMARK_INFO:
			qb.setTables("bookmark_info");
			break;

		// For bookmark_info/<id>, the number is compared against audio_id, not the row's _id.
		case BOOKMARK_INFO_ID:
			qb.setTables("bookmark_info");
			qb.appendWhere("audio_id="
					+ uri.getPathSegments().get(1));
			break;
		}

		 SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return null;
		}
		if(db == null){
			return null;
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	
	/**
	 * Reports whether bookmark_info already has a row for audio_id; it also returns false when the
	 * database cannot be opened, so the caller then tries to add one.
	 */
	private boolean checkBookmarkInfoT(Uri uri, int audio_id) {

		boolean ret = false;
		if(ENABLE_LOG){ VRLog.i(TAG,"checkBookmarkInfoT audio_id = " + audio_id + " uri =" + uri); }

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return false;
		}
		if(db == null){
			return false;
		}
		
		String[] selectArgs = new String[] {
			Integer.toString(audio_id)
		};
		
		Cursor cursor = db.query("bookmark_info",new String[] {"audio_id"}, 
				"audio_id=?", selectArgs, null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return ret;	
	}

	/**
	 * Copies path, duration and modification time for one media id from MediaStore into a fresh
	 * bookmark_info row. Returns true only when that insert yields a positive row id, and false
	 * when MediaStore has no row for the id.
	 */
	private boolean addBookmarkInfoT(int audio_id) {

		boolean ret = false;

		if(ENABLE_LOG){ VRLog.i(TAG,"addBookmarkInfoT audio_id = " + audio_id); }

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return false;
		}
		if(db == null){
			return false;
		}
		
		ContentResolver resolver = this.getContext().getContentResolver();

		String selection = MediaStore.Audio.Media._ID + "=?";

		String[] selectionArgs = new String[] {
				Integer.toString(audio_id)
		};

		Cursor cursor = resolver.query(VRConstants.MEDIA_URI, PROJECTION,
				selection, selectionArgs, null);

		if(cursor != null && cursor.getCount() != 0) {
			// Any stale row for the same id is cleared first, so at most one info row exists per
			// audio_id after a successful insert.
			db.delete("bookmark_info",
					"audio_id=" + audio_id, null);
			int columnIndex_data = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int columnIndex_duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int columnIndex_modified = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);

			ContentValues values = new ContentValues();
			cursor.moveToFirst();
			values.put("audio_id", audio_id);
			values.put("_data",
					cursor.getString(columnIndex_data));
			values.put("duration",
					cursor.getString(columnIndex_duration));
			values.put("date_modified",
					cursor.getLong(columnIndex_modified));

			if(ENABLE_LOG){ VRLog.i(TAG,"Data "+" = "+cursor.getString(columnIndex_data)); }
			if(ENABLE_LOG){ VRLog.i(TAG,"DURATION "+" = "+cursor.getString(columnIndex_duration)); }

			long rowId = db.insert("bookmark_info", null,
					values);
			if (cursor != null) {
				cursor.close();
			}
			if(ENABLE_LOG){ VRLog.i(TAG,"Success insert" + " row_id = "+ rowId); }
			if (rowId > 0) {
				ret = true;
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Watches the media URI and its descendants; failures are logged and ignored.
	 */
	public void registerObservers() {

		try {
			VRLog.i(TAG, "registerObservers : " + VRConstants.MEDIA_URI);
			getContext().getContentResolver().registerContentObserver(VRConstants.MEDIA_URI, true,
					mMediaDBObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterObservers() {
		try {
			getContext().getContentResolver().unregisterContentObserver(
					mMediaDBObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both handlers are created here, so they are bound to the looper of the thread that
	 * constructs the provider.
	 */
	public BookmarkProvider() {

		if(ENABLE_LOG){ VRLog.i(TAG,"BookmarkProvider"); }

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SYNC_TABLE:
					if (ENABLE_LOG) {
						VRLog.i(TAG, "-- syncTable() START --");
					}
					syncTable();
					if (ENABLE_LOG) {
						VRLog.i(TAG, "-- syncTable() END --");
					}
					break;
				}

			}
		};

		// Dispatches media store change URIs: the audio table triggers a full sync, a single audio
		// item a per-item check, and the RENAME pattern a restore from the file header.
		mMediaDBObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange, Uri url) {
				super.onChange(selfChange);
				VRLog.w(TAG,"Data Change!! " + selfChange + " url : " + url);
				if(url == null){
					return;
				}
				switch (MEDIA_URI_MATCHER.match(url)) {
				case AUDIO_MEDIA:
					VRLog.w(TAG,"AUDIO_MEDIA Change!!");
					syncTable();
					break;
				case AUDIO_MEDIA_ID:
				    VRLog.w(TAG,"AUDIO_MEDIA_ID Change!!");
				    syncItem(url);
				    break;
				case EXTERNAL:
					VRLog.w(TAG,"EXTERNAL Change!!");
					mHandler.removeMessages(MSG_SYNC_TABLE);
					break;
				case RENAME:
					VRLog.w(TAG,"AUDIO_MEDIA updated!!");
					renameItem(url);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Returns the stored duration for audio_id, or 0 when there is no info row or the query fails;
	 * the first projected column must be duration because it is read at index 0.
	 */
	private int getDuration(SQLiteDatabase db, String audio_id, String[] dbprojection){
		int dbDuration = 0;
		Cursor dbCursor = null;
		
		try {
			dbCursor = db.query("bookmark_info",dbprojection, "audio_id" + "=" + audio_id, null, null, null, 
					null, null);
			if (dbCursor != null && dbCursor.getCount() != 0) {
				dbCursor.moveToFirst();
				dbDuration = dbCursor.getInt(0);
				VRLog.w(TAG,"syncItem !!" + dbCursor.getCount());		
				dbCursor.close();
			} else {
				if(dbCursor != null){
					dbCursor.close();
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			if(dbCursor != null){
				dbCursor.close();
			}
		}
		
		return dbDuration;
	}
	
	/**
	 * Checks one changed media item. If MediaStore has it with the same duration, the info row
	 * gets the new path and del_cnt 0; otherwise the item's bookmarks and info row are deleted.
	 * Returns false only when the database cannot be opened or an exception occurs.
	 */
	private boolean syncItem(Uri uri) {

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return false;
		}
		if(db == null || uri == null){
			return false;
		}
		
		Cursor cursor = null;
		int resDuration = 0;
		int dbDuration = 0;
		String[] dbprojection = new String [] {
				"duration",
				"_data"
		};
		String[] projection = new String [] {
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATA
		};

		List<String> audio_id = uri.getPathSegments();
		// For a URI such as media/external/audio/media/42, segment 3 is "42".
		String temp_id = audio_id.get(3).toString();
		try {
			dbDuration = getDuration(db, temp_id, dbprojection);
						
			ContentResolver resolver = this.getContext().getContentResolver();

			cursor = resolver.query(VRConstants.MEDIA_URI, projection,
					MediaStore.Audio.Media._ID + "=" + temp_id, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				resDuration = cursor.getInt(0);
				
				// A missing info row gives a stored duration of 0, so only a zero-length media row
				// would count as a match.
				if(dbDuration == resDuration){
					ContentValues values = new ContentValues();
					values.put("_data", cursor.getString(1));
					values.put("del_cnt", 0);
					/* Same duration: keep the entry, refresh its path and reset del_cnt */
					db.update("bookmark_info", values, 
							"audio_id" + "=" + temp_id, null);
					if(ENABLE_LOG){ VRLog.w(TAG,"Update Success "); }
				}else {
					db.delete("bookmark", "audio_id=" + temp_id, null);
					db.delete("bookmark_info", "audio_id=" + temp_id, null);
				}			
				cursor.close();
				return true;
			} else {
				// No MediaStore row for the id means the file is gone, so its bookmarks are
				// removed outright.
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
				db.delete("bookmark", "audio_id=" + temp_id, null);
				db.delete("bookmark_info", "audio_id=" + temp_id, null);
				return true;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Restores bookmarks for a media item from bookmarks stored in its file header. Nothing
	 * happens when an info row already exists for the id, when MediaStore has no row, or when the
	 * header holds no bookmarks.
	 */
	private void renameItem(Uri uri) {

		SQLiteDatabase db = null;
		// Bookmarks are only restored from the file header when no bookmark_info entry exists for the audio_id.
		VRLog.d(TAG, "add renamed file entry to db");
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return ;
		}
		if(db == null || uri == null){
			return ;
		}
		Cursor cursor = null;
		Cursor cursor1 = null;
		String[] dbprojection = new String [] {
				"duration",
				"_data",
				"date_modified"
		};
		List<String> audio_id = uri.getPathSegments();
		// Returns early when the path has fewer than three segments.
		if(audio_id != null && audio_id.size() < 3) {
			VRLog.d(TAG, "no audio id");
			return;
		}
		String temp_id = audio_id.get(3).toString();
		try {
			ContentResolver resolver = this.getContext().getContentResolver();
			String[] selectArgs = new String[] {String.valueOf(temp_id)};
			cursor1 = db.query("bookmark_info",new String[] {"audio_id"}, 
					"audio_id=?", selectArgs, null, null, null);
			if(cursor1 != null && cursor1.getCount() > 0) {
				VRLog.d(TAG, "File already exisits, no need to add again");
				return ;
			}
			// These bookmark_info column names are also the MediaStore column names, so index 0 is
			// duration and index 1 is the path.
			cursor = resolver.query(VRConstants.MEDIA_URI, dbprojection,
					MediaStore.Audio.Media._ID + "=" + temp_id, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				 String filePath = cursor.getString(1);
                 long modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                 JSONArray bookmarkJSONArray = BookmarkHeaderUtils.fetchBookmarkHeaders(filePath, "");
                 if (bookmarkJSONArray == null || bookmarkJSONArray.length() < 1) {
                     VRLog.d(TAG, "bookmark header is null for given file or file insertion failed");
                     return;
                 }
                 
                 //Add file entry to bookmark_info table
                 ContentValues fileValues = new ContentValues();
                 fileValues.put("audio_id", temp_id);
                 fileValues.put("_data", filePath);
                 fileValues.put("date_modified", modified);
                 fileValues.put("duration", cursor.getInt(0));
                 fileValues.put("del_cnt", 0);
                 // The info row is inserted before the bookmarks, so it exists even if a later
                 // JSON entry fails to parse.
                 db.insert("bookmark_info", null , fileValues);
                 //Now add bookmarks from bookmark header to bookmark table with updated audio id
                 for (int j = 0; j < bookmarkJSONArray.length(); j++) {
                    // Every restored bookmark gets the media id from the URI, not any id stored in
                    // the header.
                    ContentValues bkValues = getContentValuesFromJSONArray(bookmarkJSONArray.getJSONObject(j), Integer.parseInt(temp_id));
                    VRLog.d(TAG, "book pos " + bkValues.getAsString("position"));
                    db.insert("bookmark", null , bkValues);
                }
                VRLog.d(TAG, "Bookmark db has added entry for "+filePath + " and bookmarks from header");
                this.getContext().getContentResolver().notifyChange(CommonUtils.CONTENT_URI, null);
			}
		} catch (Exception e) {
			VRLog.e(TAG, e.getMessage());
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(cursor1 != null) {
				cursor1.close();
			}
		}
	}	
	/**
	 * Maps the header keys bookmarkName and pos to the name and position columns; a missing key
	 * throws JSONException, which renameItem catches and logs.
	 */
	private ContentValues getContentValuesFromJSONArray(JSONObject currentObject, int audio_id) throws JSONException{
	    ContentValues values = new ContentValues();
        values.put("audio_id", audio_id);
        values.put("name", currentObject.getString("bookmarkName"));
        values.put("position", currentObject.getLong("pos"));
        return values;
	}

	/**
	 * syncTable passes the bookmark_info cursor as resCursor and the MediaStore cursor as
	 * dbCursor. Returns true when no merge is needed, having closed both cursors, and otherwise
	 * passes on to the range check.
	 */
	private boolean validateCursors(Cursor resCursor, Cursor dbCursor, int indexDuration) {
		boolean result = false;
		
		try {
			if(resCursor.getCount() == 0 && dbCursor.getCount() == 0) {
				result = true; // nothing to do
			} else if(dbCursor.getCount() == 0) {
				deleteOldItem(4);
				increaseDeleteCNT(null);
				result = true;
			} else if(resCursor.getCount() == 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		}
		
		if(result == true) {
			if(resCursor != null) {
				resCursor.close();
			}
			if(dbCursor != null) {
				dbCursor.close();
			}
			return true;
		} else {
			return validateDatabase(resCursor, dbCursor, indexDuration);
		}
	}
	
	/**
	 * Both cursors are sorted by duration ascending, so comparing their ends shows whether the two
	 * duration ranges overlap. Returns true, after aging all entries and closing both cursors,
	 * only when they do not.
	 */
	private boolean validateDatabase(Cursor resCursor, Cursor dbCursor, int indexDuration) {
		
		boolean validation = false;
		
		resCursor.moveToFirst();
		dbCursor.moveToLast();
		
		// Smallest stored duration compared with largest MediaStore duration; for example, 7000
		// against 6000 means no stored entry can match.
		if(resCursor.getInt(1) > dbCursor.getInt(indexDuration)) {
			validation = false;
		} else {
			validation = true;
		}
		
		resCursor.moveToLast();
		dbCursor.moveToFirst();	
		
		// Largest stored duration compared with smallest MediaStore duration; for example, stored
		// 1000 to 5000 against MediaStore 6000 to 9000 fails here.
		if(resCursor.getInt(1) < dbCursor.getInt(indexDuration)) {
			validation = false;
		}

		// Deleting at 4 before incrementing gives the same outcome as the normal path's increment
		// then delete at 5: an entry is removed on its fifth unmatched pass in a row.
		if(validation == false) {
			deleteOldItem(4);
			increaseDeleteCNT(null);
			resCursor.close();
			dbCursor.close();
			return true;
		}
		return false;
	}

	/**
	 * Ages every entry from the current duration upward once MediaStore rows run out; for example,
	 * with 3000, a matched current row is excluded by > 3000 and an unmatched one is included by
	 * >= 3000.
	 */
	private void updateDelCount(boolean resFlag, int findDuration){
		String selection;

		if(resFlag == false) {
			selection = "duration" + " >= " + findDuration;
		} else {
			selection = "duration" + " > " + findDuration;
		}

		increaseDeleteCNT(selection);
	}

	/**
	 * Merges two duration-sorted cursors as called by syncTable: resCursor walks bookmark_info
	 * rows (audio_id, duration, _data at 0, 1, 2) and dbCursor walks MediaStore rows at the given
	 * indexes. Each info row either gets del_cnt reset, is re-keyed to a new media id, or is aged
	 * by one.
	 */
	private void syncData(Cursor resCursor, Cursor dbCursor, int indexId, int indexDuration, int indexData, SQLiteDatabase db){
		int resDuration = resCursor.getInt(1);
		int findDuration = dbCursor.getInt(indexDuration);
		boolean dbFlag;
		boolean resFlag;

		resCursor.moveToFirst();
		dbCursor.moveToFirst();

		for(int i = 0; i < resCursor.getCount(); i++) {
			resDuration = resCursor.getInt(1);
			resFlag = false;
			dbFlag = true;

			// The MediaStore cursor only moves forward, so rows it has passed are never revisited
			// for later, longer info rows.
			while (true == dbFlag) {
				findDuration = dbCursor.getInt(indexDuration);

				if (findDuration == resDuration) {
					int dataCompareTmp = resCursor.getString(2).compareTo(
							dbCursor.getString(indexData));
					int idCompare = (resCursor.getInt(0) == dbCursor
							.getInt(indexId)) ? 1 : 0;
					
					// Same id and same path: the entry is current, so its counter is cleared.
					if (idCompare == 1 && dataCompareTmp == 0 ) {
						dbFlag = dbCursor.moveToNext();
						resFlag = true;
						db.execSQL("UPDATE bookmark_info SET del_cnt = 0 "
								+ " WHERE "
								+ "audio_id"
								+ " = "
								+ resCursor.getInt(0) + ";");
						break;
					} else if(dataCompareTmp == 0){
						swapAudioID(db, resCursor.getInt(0),
								dbCursor.getInt(indexId));
						dbFlag = dbCursor.moveToNext();
						resFlag = true;
						continue;
					} else {
						// Equal duration but a different id and a different path is a different
						// file, so the next MediaStore row is tried.
						if (idCompare == 0) {
							dbFlag = dbCursor.moveToNext();
							continue;
						}
						// Same id with a new path, as after a move: the stored path is updated to
						// the MediaStore path.
						ContentValues values = new ContentValues();
						values.put("_data",
								dbCursor.getString(indexData));
						values.put("del_cnt", 0);
						db.update("bookmark_info", values, "audio_id" + "="
										+ dbCursor.getString(indexId), null);
						dbFlag = dbCursor.moveToNext();
						resFlag = true;
						break;
					}
				} else if (findDuration > resDuration) {
					break;
				} else {
					dbFlag = dbCursor.moveToNext();
				}
			}
			// MediaStore is exhausted, so the current and all longer info rows are aged at once
			// and the merge ends.
			if (dbFlag == false) {
				updateDelCount(resFlag, resDuration);
				return;
			}
			// An info row with no match in this pass is aged by one.
			if (resFlag == false) {
				increaseDeleteCNT("audio_id" + " = "
						+ resCursor.getString(0));
			}
			resCursor.moveToNext();
		}
	}
	
	/**
	 * Reconciles all of bookmark_info with the recordings in MediaStore, both read sorted by
	 * duration. After the merge, entries at del_cnt 5 or more are deleted. Returns false when the
	 * database cannot be opened or an exception occurs.
	 */
	private boolean syncTable() {

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return false;
		}
		if(db == null){
			return false;
		}
		ContentResolver resolver = this.getContext().getContentResolver();
		Cursor resCursor = null;
		Cursor dbCursor = null;

		String[] dbprojection = new String [] {
				"audio_id",
				"duration",
				"_data",
				"del_cnt"
		};

		try {
			//get data from Bookmark Database
			dbCursor = db.query("bookmark_info", dbprojection,
					null, null, null, null, "duration");

			//get data from MediaScanner
			resCursor = resolver.query(VRConstants.MEDIA_URI, PROJECTION, LISTUP_SELECTION,
					null, MediaStore.Audio.Media.DURATION);

			// These indexes are positions in PROJECTION, used for the MediaStore cursor inside the
			// helpers.
			int indexId = resCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int indexData = resCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int indexDuration = resCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

			//First check to make sure both cursors contain data
			// (at least 1 data set)
			if(true == validateCursors(dbCursor, resCursor, indexDuration)) {
				return true;
			}

			try {
				syncData(dbCursor, resCursor, indexId, indexDuration, indexData, db);
			} catch (Exception e) {
				e.printStackTrace();
				dbCursor.close();
				resCursor.close();
				return false;
			}

			dbCursor.close();
			resCursor.close();
			// Runs only after a full merge, removing entries aged to 5 by this or earlier passes.
			deleteOldItem(5);

		}catch (Exception e) {
			e.printStackTrace();
			if(dbCursor != null){
				dbCursor.close();
			}
			if(resCursor != null){
				resCursor.close();
			}
			return false;
		}
		return true;
	}

	/**
	 * Deletes bookmark_info rows whose del_cnt is at least deletecnt; returns true when any row
	 * was removed.
	 */
	private boolean deleteOldItem(int deletecnt) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return false;
		}
		if(db == null){
			return false;
		}
		if(ENABLE_LOG){ VRLog.i(TAG,"deleteOldItem = "+ deletecnt); }

		String selection = "del_cnt" + ">=" + deletecnt;

		int rowcnt = db.delete("bookmark_info", selection, null);
		if (rowcnt > 0) {
			return true;
		}
		return false;
	}

	/**
	 * A null or empty selection increments del_cnt on every bookmark_info row.
	 */
	private boolean increaseDeleteCNT(String selection) {
		if(ENABLE_LOG){ VRLog.i(TAG,"increaseDeleteCNT = "+ selection); }

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch(SQLiteException e){
			e.printStackTrace();
			return false;
		}
		if(db == null){
			return false;
		}
		db.execSQL("UPDATE bookmark_info SET del_cnt = del_cnt+1 "
				+ (!TextUtils.isEmpty(selection) ? " WHERE " + selection : "") + ";");
		return true;
	}
	
	/**
	 * Moves the info row from audio_id to newAudio_id with del_cnt 0. When newAudio_id already has
	 * a row, the two rows swap ids through -2 as a temporary key; for example, ids 7 and 12 go 12
	 * to -2, 7 to 12, then -2 to 7.
	 */
	private void swapAudioID(SQLiteDatabase db, int audio_id, int newAudio_id) {
		if(ENABLE_LOG){ VRLog.i(TAG,"swapAudioID" + " currentID = "+ audio_id + " OldID + " +newAudio_id); }

		// delete new target &change old audio_id to new audio_id
		Cursor cursor = db.query("bookmark_info", null,
				"audio_id=" + newAudio_id, null,
				null, null, null);
		try {
			if (cursor != null && cursor.getCount() != 0) {
				// Clears any row left at -2 so the temporary key is free.
				db.delete("bookmark_info", "audio_id"
						+ "=-2", null);
				db.execSQL("UPDATE bookmark_info SET " + "audio_id"
						+ " = -2" + " WHERE " + "audio_id" + " =" + newAudio_id
						+ ";");
				db.execSQL("UPDATE bookmark_info SET " + "audio_id"
						+ " =" + newAudio_id + " , " 
						+ "del_cnt" + " = 0 " + " WHERE "
						+ "audio_id" + " =" + audio_id
						+ ";");
				db.execSQL("UPDATE bookmark_info SET " + "audio_id"
						+ " = " + audio_id + " WHERE "
						+ "audio_id" + " =-2;");
			} else {
				db.execSQL("UPDATE bookmark_info SET " + "audio_id"
						+ " =" + newAudio_id + " , " 
						+ "del_cnt" + " = 0 "
						+ " WHERE " + "audio_id" + " =" + audio_id
						+ ";");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
