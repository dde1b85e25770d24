/*
 * Inserts a row when nothing matches the where clause, and otherwise updates every matching row.
 */
package com.galverix.rounded.corner.provider;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class Upserter {

    public Upserter() {
    }

    // Returns 1 when inserted, 0 when updated, -1 on failure
    public static int upsert(SQLiteDatabase database, String table, String whereClause, String[] whereArgs, ContentValues values, String[] excludedColumns) {
        if (database == null) {
            return -1;
        } else if (DatabaseUtils.queryNumEntries(database, table, whereClause, whereArgs) == 0L) {
            if (database.insert(table, null, values) == -1L) {
                return -1;
            } else {
                return 1;
            }
        } else {
            if (excludedColumns != null) {
                for (String column : excludedColumns) {
                    // Removes the columns from the caller's own ContentValues object, so the
                    // caller no longer sees them after the call.
                    values.remove(column);
                }
            }
            database.update(table, values, whereClause, whereArgs);
            // Returns 0 whatever update's row count is, because that result is not checked.
            return 0;
        }

    }
}
