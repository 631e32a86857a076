/*
 * Keeps the local pushes in an SQLite table and reads single fields back by the hour and minute at
 * which a push is due. The writer clears the table and then adds one row per push. Each reader
 * runs a one-column query limited to one row. A missing row gives an empty string, -1 for the
 * type, or a null icon.
 */
package com.sm.sdk.inapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The local pushes, one row per hour:minute, with the icon kept as image bytes.
 */
public class SMPushHelper extends SQLiteOpenHelper {

    private static final String TABLE = "push";

    public SMPushHelper(Context context) {
        // The database file is smpush.db at version 1. Raising the version runs onUpgrade, which
        // drops every stored push.
        super(context, "smpush.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so the same id or time can be inserted
        // more than once; a reader then gets whichever row the query yields first.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, hour INTEGER, minute INTEGER, title TEXT, content TEXT,"
                + " schema TEXT, package_name TEXT, type INTEGER, icon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void clear() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void add(String id, int hour, int minute, String title, String content, String schema,
                    String packageName, int type, byte[] icon) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("hour", hour);
        values.put("minute", minute);
        values.put("title", title);
        values.put("content", content);
        values.put("schema", schema);
        values.put("package_name", packageName);
        values.put("type", type);
        values.put("icon", icon);
        // A failed insert returns -1 instead of throwing, so the caller sees no error and the row
        // is simply absent.
        getWritableDatabase().insert(TABLE, null, values);
    }

    private Cursor query(String column, int hour, int minute) {
        // Both values are bound as text, e.g. 9:05 becomes "9" and "5", and SQLite converts them
        // to match the INTEGER columns before comparing; the final "1" caps the result at one row.
        return getReadableDatabase().query(TABLE, new String[]{column}, "hour = ? AND minute = ?",
                new String[]{String.valueOf(hour), String.valueOf(minute)}, null, null, null, "1");
    }

    private String getString(String column, int hour, int minute) {
        Cursor cursor = query(column, hour, minute);
        try {
            // The finally block closes the cursor even when the read throws.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public String getTitle(int hour, int minute) {
        return getString("title", hour, minute);
    }

    public String getContent(int hour, int minute) {
        return getString("content", hour, minute);
    }

    public String getSchema(int hour, int minute) {
        return getString("schema", hour, minute);
    }

    public String getPackageName(int hour, int minute) {
        return getString("package_name", hour, minute);
    }

    public String getId(int hour, int minute) {
        return getString("id", hour, minute);
    }

    public int getType(int hour, int minute) {
        Cursor cursor = query("type", hour, minute);
        try {
            // -1 stands for no push at this time.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public Bitmap getIcon(int hour, int minute) {
        Cursor cursor = query("icon", hour, minute);
        try {
            // A NULL icon, stored when the download failed, gives null just like a missing row;
            // decodeByteArray also returns null for bytes it cannot decode.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] icon = cursor.getBlob(0);
                return BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
