/*
 * Creates and upgrades the bookmark database, with one bookmark_info row per recording and many
 * bookmark rows that point to it through audio_id. Two triggers keep the child rows in step with
 * their info row.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDBHelper extends SQLiteOpenHelper {

    private String CREATE_T_BOOKMARK =
        "CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "audio_id  INTEGER,name TEXT, position INTEGER UNIQUE);";

    private String CREATE_T_BOOKMARK_INFO =
        "CREATE TABLE IF NOT EXISTS bookmark_info (audio_id  INTEGER PRIMARY KEY ,"
            + "_data TEXT, duration INTEGER, date_modified INTEGER  DEFAULT 0,"
            + "del_cnt INTEGER  DEFAULT 0);";

    /**
     * Runs before the info row goes, so its bookmarks are deleted by the same statement.
     */
    private String DELETE_TRIGGER =
        "CREATE TRIGGER IF NOT EXISTS DELETE_SYNC BEFORE DELETE ON bookmark_info"
            + " BEGIN DELETE from bookmark WHERE audio_id = OLD.audio_ID;END";

    /**
     * Rewrites the bookmarks' audio_id when an info row's id changes, so they stay attached.
     */
    private String UPDATE_TRIGGER =
        "CREATE TRIGGER IF NOT EXISTS UPDATE_SYNC AFTER UPDATE OF audio_id ON bookmark_info"
            + " BEGIN UPDATE bookmark SET audio_id =  NEW.audio_ID WHERE audio_id = OLD.audio_ID;END";

    private String ALTER_T_BOOKMARK_INFO =
            "ALTER TABLE bookmark_info ADD COLUMN date_modified INTEGER  DEFAULT 0";

    Context mContext;

    public BookmarkDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(context, name, factory, version);
        mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_T_BOOKMARK);
        db.execSQL(CREATE_T_BOOKMARK_INFO);
        db.execSQL(DELETE_TRIGGER);
        db.execSQL(UPDATE_TRIGGER);
    }
//Upgrade is called only if you increment the database Version

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Versions below 4 keep their data and only gain date_modified; any upgrade from 4 or
        // later drops both tables and loses every bookmark.
        if (oldVersion < 4) {
            db.execSQL(ALTER_T_BOOKMARK_INFO);
        } else {
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            db.execSQL("DROP TABLE IF EXISTS bookmark_info");
            onCreate(db);
        }
    }

}
