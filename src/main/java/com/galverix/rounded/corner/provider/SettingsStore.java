/*
 * Stores string settings as rows of RoundedCornerProvider's table through the ContentResolver,
 * tagging every row with the MODULE value held in moduleName. getAll and get query by MODULE, with
 * get also filtering by KEY. put inserts through the provider's upsert, so each key keeps one row,
 * and remove deletes by MODULE and KEY. Read failures are logged and turned into the default or a
 * partial result, and remove swallows its exceptions.
 */
package com.galverix.rounded.corner.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.rounded.corner.util.Logger;

import java.util.HashMap;

public class SettingsStore {
    /**
     * Public and mutable: every query, insert and delete here filters on this value, so changing
     * it switches to a different set of rows.
     */
    public static String moduleName = "ROUNDEDCORNER";

    public static HashMap<String, String> getAll(final Context context) {
        HashMap<String, String> settings = new HashMap<String, String>();
        Cursor cursor = null;
        try {

            final String[] selectionArgs = new String[]{moduleName};
            final String[] projection = new String[]{"ID", "KEY", "VALUE"};
            final String selection = "MODULE = ?";
            // The trailing null is the CancellationSignal argument of the six-parameter
            // ContentResolver.query overload.
            cursor = context.getContentResolver().query(RoundedCornerProvider.contentUri, projection,
                    selection, selectionArgs, null, null);
            if (cursor == null) {
                // A null cursor makes getAll return null, whereas a query with no matching rows
                // returns an empty map.
                settings = null;
            } else if (cursor.getCount() >= 1) {
                String value;
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    try {
                        // The cursor starts before the first row, so each pass moves first and
                        // then reads; breaking on isLast stops before moving past the end. If
                        // reading a row throws, the rows already read stay in the map.
                        cursor.moveToNext();
                        value = cursor.getString(cursor.getColumnIndex("VALUE"));
                        // A later row with the same KEY overwrites an earlier one in the map.
                        settings.put(cursor.getString(cursor.getColumnIndex("KEY")), value);
                        if (cursor.isLast()) {
                            break;
                        }
                    } catch (Exception e) {
                        Logger.error("Error when fetch setting: " + e.getMessage());
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Logger.error("Error when get all setting: " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return settings;

    }

    public static String get(final Context context, String key, String defaultvalue) {
        Cursor cursor = null;
        try {

            final String[] selectionArgs = new String[]{moduleName, key};
            final String[] projection = new String[]{"ID", "KEY", "VALUE"};
            final String selection = "MODULE = ? AND KEY = ?";

            cursor = context.getContentResolver().query(RoundedCornerProvider.contentUri, projection,
                    selection, selectionArgs, null, null);
            if (cursor != null) {
                if (cursor.getCount() >= 1) {
                    String value = defaultvalue;
                    // take the first non-empty value
                    do {
                        if (cursor.isAfterLast()) {
                            break;
                        }
                        cursor.moveToNext();
                        value = cursor.getString(cursor.getColumnIndex("VALUE"));
                    } while (value == null || value.equals(""));
                    // For example, rows with VALUE "" and then "5" return "5".
                    return value;
                }
            }
        } catch (Exception e) {
            Logger.error("Error when get setting: " + key + "= " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return defaultvalue;

    }

    public static void put(Context context, String key, String value) {
        final ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("MODULE", moduleName);
        values.put("VALUE", value);
        // The provider upserts on MODULE and KEY, so this replaces the value in an existing row
        // rather than adding a duplicate.
        context.getContentResolver().insert(RoundedCornerProvider.contentUri, values);
    }

    public static void remove(Context context, String key) {

        String selection = "MODULE = ? AND KEY = ?";
        String[] selectionArgs = new String[]{moduleName, key};
        try {
            context.getContentResolver().delete(RoundedCornerProvider.contentUri, selection, selectionArgs);
        } catch (Exception e) {
        }
    }

}
