/*
 * Routes content-resolver calls on either registered path to the one table, through a database
 * helper made in onCreate. Each operation first rejects URIs the matcher does not know, then
 * passes the caller's projection, selection, arguments and sort order on unchanged. The match
 * codes 1 and 2 are never told apart, so both paths read and write the same rows.
 */
package com.drarivik.kwifi.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/** Serves the kwifi_main table of kswl.db through WifiDataContract's URIs. */
public final class WifiDataProvider extends ContentProvider {
    private static final String TABLE = "kwifi_main";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes 1 and 2 only separate known paths from unknown ones; no method branches on which
        // of them matched.
        MATCHER.addURI(WifiDataContract.AUTHORITY, "kwifi_main", 1);
        MATCHER.addURI(WifiDataContract.AUTHORITY, "speed", 2);
    }

    /**
     * Set in onCreate; each operation asks it for a readable or writable database at call time
     * rather than keeping one open.
     */
    private KwifiDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new KwifiDatabaseHelper(getContext());
        return true;
    }

    private static void check(Uri uri) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            // Any other path fails here, before a database is opened.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        check(uri);
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert gives -1 on failure, answered with null; otherwise, for id 7, the
        // answer is CONTENT_URI with /7 appended, even for an insert made through the speed path.
        return id == -1 ? null : ContentUris.withAppendedId(WifiDataContract.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
