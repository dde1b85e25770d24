/*
 * Exposes one SQLite table of KEY/VALUE/MODULE text rows through a ContentProvider, at a content
 * URI built from the class's canonical name. onCreate opens the database through the nested
 * helper, which creates the table on first use. query, update and delete accept the URI only when
 * it matches the registered paths, and they act on the table using the caller's selection. insert
 * goes through Upserter, keyed on MODULE and KEY. Each successful write notifies observers of the
 * given URI, and query cursors are registered for those notifications.
 */
package com.galverix.rounded.corner.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galverix.rounded.corner.util.Logger;

import java.util.HashMap;

public class RoundedCornerProvider extends ContentProvider {

    public static final Uri contentUri;
    private static HashMap<String, String> projectionMap;
    final static UriMatcher uriMatcher;

    private SQLiteDatabase database;

    static {
        contentUri = Uri.parse("content://"
                + RoundedCornerProvider.class.getCanonicalName() + "/cte");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The bare path and any single extra segment both map to code 1; the extra segment is
        // never read, so cte/x addresses the same whole table as cte.
        uriMatcher.addURI(RoundedCornerProvider.class.getCanonicalName(), "cte",
                1);
        uriMatcher.addURI(RoundedCornerProvider.class.getCanonicalName(),
                "cte/*", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (RoundedCornerProvider.uriMatcher.match(uri)) {
            case 1:
                // Returns the number of rows removed by the selection; a null selection deletes
                // every row.
                final int deletedRowsCount = this.database.delete("roundedcorner", selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return deletedRowsCount;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (RoundedCornerProvider.uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/cte";
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert does not consult uriMatcher; it upserts on the MODULE and KEY taken from values,
        // so a second put for the same key updates the existing row instead of adding another.
        String selection = "MODULE = ? AND KEY = ?";
        String[] selectionArgs = {values.getAsString("MODULE"), values.getAsString("KEY")};
        Uri returnUri = null;
        final int status = Upserter.upsert(this.database, "roundedcorner", selection, selectionArgs, values,
                null);
        // Upserter returns 1 for an insert and 0 for an update; both count as success and return
        // the caller's uri.
        if (status >= 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            returnUri = uri;
        } else if (status == -1) {
            Logger.warn("Couldn't update or insert data. Uri: " + uri);
            returnUri = null;
        } else if (status == -2) {
            Logger.warn("Data is already inserted, no need to insert here");
            returnUri = null;
        } else {
            Logger.warn("unknown SQLite error");
            returnUri = null;
        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        final DatabaseHelper dbHelper = new DatabaseHelper(context);

        this.database = dbHelper.getWritableDatabase();

        // getWritableDatabase runs DatabaseHelper.onCreate when the database file is new, so the
        // table exists before any other method uses this.database.
        return this.database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("roundedcorner");
        switch (RoundedCornerProvider.uriMatcher.match(uri)) {
            case 1:
                sqLiteQueryBuilder.setProjectionMap(RoundedCornerProvider.projectionMap);
                // Without an explicit order, rows come back sorted by KEY.
                if (sortOrder == null || sortOrder.isEmpty()) {
                    sortOrder = "KEY";
                }
                final Cursor cursor = sqLiteQueryBuilder.query(this.database, projection,
                        selection, selectionArgs, null, null, sortOrder);
                // Lets whoever holds the cursor observe the notifyChange calls that insert, update
                // and delete make for this uri.
                cursor.setNotificationUri(getContext().getContentResolver(),
                        uri);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        switch (RoundedCornerProvider.uriMatcher.match(uri)) {
            case 1:
                final int updatedRowsCount = this.database.update("roundedcorner",
                        values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return updatedRowsCount;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_CREATE = " CREATE TABLE roundedcorner ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "KEY TEXT NOT NULL, "
                + "VALUE TEXT,"
                + "MODULE TEXT);";

        DatabaseHelper(Context context) {
            super(context, "roundedcornerdb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all stored rows and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS roundedcorner");
            onCreate(db);
        }
    }
}
