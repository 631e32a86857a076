/*
 * Keeps one SQLite table, pair, in pair.db, mapping each package name to an integer. getData reads
 * a single value through a parameterised query.
 */
package com.talvibex.appstorevn.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Paid apps paired with this device: package name and its value, 0 when there is no row.
 */
public class PairHelper extends SQLiteOpenHelper {

    public PairHelper(Context context) {
        super(context, "pair.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because package_name is the primary key, each package has at most one row.
        db.execSQL("CREATE TABLE pair (package_name TEXT PRIMARY KEY, value INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS pair");
        onCreate(db);
    }

    public int getData(String packageName) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM pair WHERE package_name = ?",
                new String[]{packageName});
        try {
            // moveToFirst returns false when no row matches, giving 0. A stored 0 and a missing
            // package therefore look the same to callers.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // The cursor is closed in finally, so it is released even if reading the column
            // throws.
            cursor.close();
        }
    }
}
