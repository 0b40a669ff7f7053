/*
 * Builds the same SearchRecord table as RecordSQLiteOpenHelper, an autoincrement _id and a text
 * name, the first time a database opened through it is created, at version 1.
 */
package com.bravinor.store.edit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class WorkSQLiteOpenHelper extends SQLiteOpenHelper {

    public WorkSQLiteOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS lets this run on a file that already has the table without raising an
        // error.
        String sql = "CREATE TABLE IF NOT EXISTS 'SearchRecord' ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name text)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
