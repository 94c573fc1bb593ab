/*
 * Holds the constants used to reach stored bookmark data: the provider authority, the two table
 * names, the column names and the content URIs built from them.
 */
package com.lge.hifirecorder.bookmarkdb;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns adds the standard _ID and _COUNT column names to these constants.
 */
public final class Bookmarks implements BaseColumns {
    public static final String AUTHORITY = "com.lge.hifirecorder";

    public static final int DELETE_ITEM_THRESHOLD = 5;

    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_BOOKMARK_INFO = "bookmark_info";

    public static final String NAME = "name";
    public static final String POSITION = "position";
    public static final String DELETE_CNT = "del_cnt";

    /**
     * Each URI joins the content scheme, the authority, a slash and a table name, so renaming a
     * table constant also changes its URI.
     */
    public static final Uri BOOKMARK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_BOOKMARK);

    public static final Uri BOOKMARK_INFO_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_BOOKMARK_INFO);
}
