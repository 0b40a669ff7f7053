/*
 * Opens rtcm.db once per process and offers synchronized insert, query and delete helpers over it.
 * getInstance must receive the application Context; its first call builds the helper and opens the
 * writable database kept in mDb, which every later method uses. The traffic table stores
 * per-track, per-type amounts that can be summed, counted and deleted by track. The three JSON
 * tables work as queues: insertRecord appends a row, queryRecords reads the lowest ids first, and
 * deleteRecords removes the id range those rows span. An upgrade drops and recreates all four
 * tables.
 */
package com.milafen.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.milafen.android.common.util.Ulog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for opening the SQLite database.
 */
public class RtcmDatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = "RtcmDatabaseHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "rtcm.db";
    private static RtcmDatabaseHelper sHelper;

    private SQLiteDatabase mDb;

    private RtcmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized RtcmDatabaseHelper getInstance(Context context) {
        // Any context other than its own application context is rejected, so the static helper
        // only ever holds the application context.
        if (context.getApplicationContext() != context) {
            throw new IllegalArgumentException("Not application context");
        }
        if (sHelper == null) {
            sHelper = new RtcmDatabaseHelper(context);
            // The database is opened once here; the query and update methods use mDb directly.
            sHelper.mDb = sHelper.getWritableDatabase();
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is INTEGER PRIMARY KEY, so SQLite assigns the next row id when an insert gives none;
        // queryRecords' ordering and deleteRecords' id ranges depend on this.
        db.execSQL("CREATE TABLE " + BaseContract.TABLE_WAY_POINTS + "(" + BaseColumns._ID
                + " INTEGER PRIMARY KEY," + BaseContract.JsonColumns.JSON_VALUE + " TEXT" + ");");

        db.execSQL("CREATE TABLE " + BaseContract.TABLE_CLOUD_LODS + "(" + BaseColumns._ID
                + " INTEGER PRIMARY KEY," + BaseContract.JsonColumns.JSON_VALUE + " TEXT" + ");");

        db.execSQL("CREATE TABLE " + BaseContract.TABLE_NETWORK_TRAFFICS + "(" + BaseColumns._ID
                + " INTEGER PRIMARY KEY," + BaseContract.NetworkTraffics.TRACK_ID + " INTEGER,"
                + BaseContract.NetworkTraffics.TYPE + " INTEGER," + BaseContract.NetworkTraffics.TRAFFICS
                + " INTEGER" + ");");

        db.execSQL("CREATE TABLE " + BaseContract.TABLE_CLOUD_EXECPTION + "(" + BaseColumns._ID
                + " INTEGER PRIMARY KEY," + BaseContract.JsonColumns.JSON_VALUE + " TEXT" + ");");
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + BaseContract.TABLE_WAY_POINTS);
        db.execSQL("DROP TABLE IF EXISTS " + BaseContract.TABLE_CLOUD_LODS);
        db.execSQL("DROP TABLE IF EXISTS " + BaseContract.TABLE_NETWORK_TRAFFICS);
        db.execSQL("DROP TABLE IF EXISTS " + BaseContract.TABLE_CLOUD_EXECPTION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Ulog.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data.");
        // Tables must be dropped first because onCreate uses plain CREATE TABLE, which fails if a
        // table already exists.
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public synchronized long insertNetworkTraffics(long trackId, int type, long traffics) {
        ContentValues values = new ContentValues();
        values.put(BaseContract.NetworkTraffics.TRACK_ID, trackId);
        values.put(BaseContract.NetworkTraffics.TYPE, type);
        values.put(BaseContract.NetworkTraffics.TRAFFICS, traffics);
        return mDb.insert(BaseContract.TABLE_NETWORK_TRAFFICS, null, values);
    }

    public synchronized List<Long> queryNetworkTrafficsTrackIds() {
        List<Long> ids = new ArrayList<Long>();
        String sql = "SELECT DISTINCT " + BaseContract.NetworkTraffics.TRACK_ID + " FROM "
                + BaseContract.TABLE_NETWORK_TRAFFICS;
        Cursor c = mDb.rawQuery(sql, new String[0]);
        while (c.moveToNext()) {
            ids.add(c.getLong(c.getColumnIndex(BaseContract.NetworkTraffics.TRACK_ID)));
        }
        c.close();
        return ids;
    }

    public synchronized long queryNetworkTrafficsCount() {
        // COUNT is aliased to _id so getColumnIndex can find it; an empty table yields 0.
        String sql = "SELECT COUNT(" + BaseContract.NetworkTraffics._ID + ") as " + BaseContract.NetworkTraffics._ID + " FROM "
                + BaseContract.TABLE_NETWORK_TRAFFICS;
        Cursor c = mDb.rawQuery(sql, new String[0]);
        long count = 0;
        if (c.moveToNext()) {
            count =  c.getLong(c.getColumnIndex(BaseContract.NetworkTraffics._ID));
        }
        c.close();
        return count;
    }

    public synchronized long countNetworkTraffics(long trackId, int type) {
        // An aggregate with no GROUP BY yields exactly one row, aliased to the traffics column
        // name, so moveToNext succeeds even when no rows match.
        String sql = "SELECT sum(" + BaseContract.NetworkTraffics.TRAFFICS + ") as " + BaseContract.NetworkTraffics.TRAFFICS + " FROM "
                + BaseContract.TABLE_NETWORK_TRAFFICS + " WHERE " + BaseContract.NetworkTraffics.TRACK_ID + " = ? and "
                + BaseContract.NetworkTraffics.TYPE + " = ?";
        // The track id and type are bound as string arguments to the two placeholders.
        Cursor c = mDb.rawQuery(sql, new String[]{trackId + "", type + ""});
        long count = 0;
        if (c.moveToNext()) {
            count =  c.getLong(c.getColumnIndex(BaseContract.NetworkTraffics.TRAFFICS));
        }
        c.close();
        return count;
    }

    public synchronized void deleteNetworkTraffics(long trackId) {
        Ulog.d(TAG, "Delete network traffics records by track id: " + trackId);
        mDb.delete(BaseContract.TABLE_NETWORK_TRAFFICS, BaseContract.NetworkTraffics.TRACK_ID + " = ?",
                new String[]{trackId + ""});
    }

    /**
     * table must be one with a jsonValue column (way points, cloud logs or cloud error logs);
     * returns the new row id, or -1 on failure.
     */
    public synchronized long insertRecord(String table, String jsonValue) {
        Ulog.d(TAG, "Insert json value '" + jsonValue + "' in table " + table);
        ContentValues values = new ContentValues();
        values.put(BaseContract.JsonColumns.JSON_VALUE, jsonValue);
        return mDb.insert(table, null, values);
    }

    public synchronized List<Record> queryRecords(String table, int limit) {
        List<Record> records = new ArrayList<Record>();

        Ulog.d(TAG, "Query table " + table + " with limit " + limit + ", ordered by " + BaseColumns._ID);
        // The table name is concatenated into the SQL while the limit is bound as a parameter; a
        // limit of 50 returns up to the 50 lowest ids.
        String sql = "SELECT * FROM " + table
                + " ORDER BY " + BaseColumns._ID
                + " LIMIT ?";
        Cursor c = mDb.rawQuery(sql, new String[]{limit + ""});
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
            String json = c.getString(c.getColumnIndex(BaseContract.JsonColumns.JSON_VALUE));
            records.add(new Record(id, json));
        }
        c.close();
        return records;
    }

    public synchronized void deleteRecords(String table, List<Record> records) {
        // records must be non-empty and ordered by id, as queryRecords returns them; every row
        // between the first and last id is deleted, so ids 3, 5 and 9 remove the whole range 3..9.
        long begin = records.get(0).id;
        long end = records.get(records.size() - 1).id;
        String whereClause = BaseColumns._ID + " >= ? and " + BaseColumns._ID + " <= ?";
        int count = mDb.delete(table, whereClause, new String[]{begin + "", end + ""});
        Ulog.d(TAG, "Delete " + table + " records: " + count);
    }
}
