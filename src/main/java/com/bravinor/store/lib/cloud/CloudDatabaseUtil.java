/*
 * SQLiteOpenHelper at schema version 1 that creates CloudOfflineInfo, the table used as a queue of
 * requests waiting to be sent once the network returns.
 */
package com.bravinor.store.lib.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CloudDatabaseUtil extends SQLiteOpenHelper {
    /**
     * @param context 上下文
     * @param name    名称
     */
    public CloudDatabaseUtil(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is first created. ID autoincrements, TYPE selects the
        // request kind and PARAM holds its payload.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'CloudOfflineInfo' ( ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE TEXT,PARAM TEXT,USER TEXT,PASS TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
