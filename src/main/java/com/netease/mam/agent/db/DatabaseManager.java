/*
 * Stores batches as rows of an SQLite table with an autoincrement id, an int type and a blob body.
 * The store, list and delete methods are synchronized on this helper, so they do not interleave.
 * Rows are read back in id order.
 */
package com.netease.mam.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the batches that could not be sent, so a later upload retries them, oldest first.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TABLE = "pending";

    public DatabaseManager(Context context) {
        // The database file is napm.db at schema version 1; onCreate runs only when the file is
        // first made.
        super(context, "napm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the order pending reads back by index: 0 id, 1 type, 2 body.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, body BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(int type, byte[] body) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("body", body);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Each entry is {id, type, body}.
     */
    public synchronized List<Object[]> pending() {
        List<Object[]> list = new ArrayList<Object[]>();
        // A null column list selects every column in table order; sorting by the autoincrement id
        // puts older rows first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                list.add(new Object[]{cursor.getLong(0), cursor.getInt(1), cursor.getBlob(2)});
            }
        } finally {
            // The cursor is closed even if a read throws, so it cannot leak.
            cursor.close();
        }
        return list;
    }

    public synchronized void delete(long id) {
        // Deleting an id that no longer exists removes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void closeDB() {
        close();
    }
}
