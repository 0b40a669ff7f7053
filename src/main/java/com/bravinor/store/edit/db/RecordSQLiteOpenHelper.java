/*
 * Creates the SearchRecord table, an autoincrement _id plus a text name column, the first time its
 * database file is created, with the schema version fixed at 1.
 */
package com.bravinor.store.edit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {

    public RecordSQLiteOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS keeps this statement from failing when the table is already present in the
        // file.
        String sql = "CREATE TABLE IF NOT EXISTS 'SearchRecord' ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name text)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
