/*
 * Backs the media-store content URI in tests with an in-memory SQLite table, so code that scans
 * images gets real cursors over rows the test inserted. A test registers the provider under the
 * media authority before inserting, and its queries then read the same table.
 */
package com.iflytek.uvoice.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/** The device's media store for the photo tests: image rows in SQLite, the selection wrapped as the platform does. */
public class PhotoMediaStoreProvider extends ContentProvider {
    /**
     * Passing null to create gives a database held in memory, so each provider instance starts
     * empty and nothing persists between tests.
     */
    SQLiteDatabase db = SQLiteDatabase.create(null);
    @Override public boolean onCreate() {
        // Only _id has a type. An inserted value whose key is not one of these columns makes the
        // insert fail.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data, bucket_id, bucket_display_name,"
                + " datetaken, _display_name, _size, date_modified)");
        return true;
    }
    @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("images");
        // The projection, selection, arguments and sort order pass straight into the query on the
        // single table, with no grouping.
        return qb.query(db, p, sel, args, null, null, order);
    }
    /**
     * Returns the URI it was given rather than one naming the new row.
     */
    @Override public Uri insert(Uri uri, ContentValues v) { db.insert("images", null, v); return uri; }
    @Override public String getType(Uri uri) { return null; }
    /**
     * Delete and update change nothing and report zero rows.
     */
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
