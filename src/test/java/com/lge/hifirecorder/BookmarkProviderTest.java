/*
 * Robolectric tests that drive the bookmark provider through the app's helpers and a plain
 * ContentResolver, after Host.user() has registered the providers. Each test first adds recordings
 * to the media store, then checks bookmark names in position order and the per-recording
 * bookmark_info rows. The first test follows one recording from insert through rename to delete;
 * the second checks that BookmarkClutterHandler drops the bookmarks of a recording removed from
 * the media store.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.hifirecorder.bookmarkdb.BookmarkClutterHandler;
import com.lge.hifirecorder.bookmarkdb.Bookmarks;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookmark provider (content://com.lge.hifirecorder), as the recorder and the list use it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkProviderTest {

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Registers the media and bookmark providers that every insert and query below goes
        // through.
        Host.user();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
    }

    /**
     * Inserts a media-store row with the given path and duration and a fixed modified time, and
     * returns its new id, which the bookmarks then use as audio_id.
     */
    private long addRecording(String name, long duration) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, "/storage/emulated/0/AudioRecorder/" + name);
        v.put(MediaStore.Audio.Media.DURATION, duration);
        v.put(MediaStore.Audio.Media.DATE_MODIFIED, 1700000000L);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        return ContentUris.parseId(mResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    private static ContentValues bookmark(long audioId, String name, long position) {
        ContentValues v = new ContentValues();
        v.put("audio_id", audioId);
        v.put("name", name);
        v.put("position", position);
        return v;
    }

    /**
     * Joins the name of every bookmark under uri with commas, sorted by the position column; no
     * rows give an empty result.
     */
    private String names(Uri uri) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = mResolver.query(uri, new String[] {"name"}, null, null, "position")) {
            while (c.moveToNext()) {
                sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
            }
        }
        return sb.toString();
    }

    /**
     * Counts every row the uri returns, with no projection, selection or order.
     */
    private int count(Uri uri) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertBulkInsertQueryRenameDelete() {
        long id = addRecording("Voice 001.m4a", 5000);
        // The bookmarks of one recording are addressed as audio/<id> under the provider's content
        // URI.
        Uri audio = Uri.withAppendedPath(CommonUtils.CONTENT_URI, "audio/" + id);

        Uri first = VRBookmarkDB.insertBookmarkDB(mApp, id, "intro", 1000);
        // entries for another recording are left out of a bulk insert under this one
        ContentValues[] more = {bookmark(id, "middle", 2500), bookmark(id, "end", 4000),
                bookmark(id + 1, "other", 4500)};
        assertEquals(2, mResolver.bulkInsert(audio, more));
        // names() sorts by position, so the order is intro at 1000, middle at 2500 and end at
        // 4000, whatever the insert order.
        assertEquals("intro,middle,end", names(audio));

        // the first bookmark also records its recording in bookmark_info
        try (Cursor c = mResolver.query(Uri.withAppendedPath(Bookmarks.BOOKMARK_INFO_CONTENT_URI,
                String.valueOf(id)), new String[] {"_data", "duration"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("/storage/emulated/0/AudioRecorder/Voice 001.m4a", c.getString(0));
            assertEquals(5000, c.getLong(1));
        }

        ContentValues rename = new ContentValues();
        rename.put("name", "opening");
        // The update goes to the single-bookmark URI that insertBookmarkDB returned, so exactly
        // one row changes.
        assertEquals(1, CommonUtils.updateBookmarkDB(mApp, first, rename, null, null));
        assertEquals("opening,middle,end", names(audio));

        // deleteBookmarkDB takes the bookmark's row id, read back from the end of its URI.
        assertEquals(1, VRBookmarkDB.deleteBookmarkDB(mApp, ContentUris.parseId(first)));
        assertEquals("middle,end", names(audio));
        // deleting the last bookmark of a recording drops its bookmark_info row too
        assertEquals(2, VRBookmarkDB.deleteBookmarkDBByAudioID(mApp, id));
        assertEquals(0, count(Uri.withAppendedPath(Bookmarks.BOOKMARK_INFO_CONTENT_URI, String.valueOf(id))));
    }

    @Test
    public void cleanupRemovesBookmarksOfDeletedRecordings() {
        long kept = addRecording("kept.m4a", 3000);
        long gone = addRecording("gone.m4a", 6000);
        // One bookmark per recording, so each recording also has a bookmark_info row before the
        // cleanup.
        VRBookmarkDB.insertBookmarkDB(mApp, kept, "a", 1000);
        VRBookmarkDB.insertBookmarkDB(mApp, gone, "b", 2000);

        // Removes only the media-store row of the second recording, through its own URI.
        mResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone),
                null, null);
        // what VRListPlayActivity runs on every resume
        new BookmarkClutterHandler(mResolver).run();

        // The bookmark of kept survives, that of gone is gone, and a single bookmark_info row
        // remains.
        assertEquals("a", names(Uri.withAppendedPath(CommonUtils.CONTENT_URI, "audio/" + kept)));
        assertEquals("", names(Uri.withAppendedPath(CommonUtils.CONTENT_URI, "audio/" + gone)));
        assertEquals(1, count(Bookmarks.BOOKMARK_INFO_CONTENT_URI));
    }
}
