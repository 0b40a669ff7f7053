/*
 * Keeps a local SQLite store in its own database file with two tables: per-entity sampling and
 * upload intervals, and a bounded queue of JSON point records awaiting upload. getInstance creates
 * one instance per process and opens a writable connection once. Every public method uses that
 * connection under the instance lock. insertEntityPoint adds points and evicts one row when the
 * cap is reached. queryEntityPoints reads them newest-first, and deleteWaypoints removes them
 * after use, relying on that descending order. A schema version change discards both tables and
 * recreates them empty.
 */
package com.qx.wz.dbservice.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qx.wz.dbservice.dbObject.CloudTrackConfigDO;
import com.qx.wz.dbservice.dbObject.WaypointDO;

import java.util.ArrayList;
import java.util.List;

public class WzCloudTrackDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "WzCloudTrackDBHelper";
    private static WzCloudTrackDBHelper mWzCloudTrackDBHelper;
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "wz.cdb";
    // 数据采样频率配置的表名。
    private static final String DATA_COLLECTING_CONFIG_TABLE_NAME = "sdk_config";
    // 要上传到服务器的数据存储的表。
    private static final String ENTITY_POINT_TABLE_NAME = "entity_point";

    private SQLiteDatabase mDB;
    // 数据库存储条数的上限。
    private int dbLimit = 10000;

    private WzCloudTrackDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The Context from the first call creates the instance. Later calls return it unchanged
     * whatever Context they pass.
     */
    public static synchronized WzCloudTrackDBHelper getInstance(Context context) {
        if (mWzCloudTrackDBHelper == null) {
            mWzCloudTrackDBHelper = new WzCloudTrackDBHelper(context);
            mWzCloudTrackDBHelper.mDB = mWzCloudTrackDBHelper.getWritableDatabase();
        }
        return mWzCloudTrackDBHelper;
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	//创建客户端服务设置的表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATA_COLLECTING_CONFIG_TABLE_NAME + " ( "
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "entity_name TEXT, "
                        + "sampling_interval INTEGER, "
                        + "uploading_interval INTEGER"
                        + ");"
        );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ENTITY_POINT_TABLE_NAME + " ( "
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "json_value TEXT"
                        + ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops both tables, so stored configs and unsent points are lost rather than
        // migrated.
        if (oldVersion < newVersion) {
            dropAllTables(db);
            onCreate(db);
        }
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DATA_COLLECTING_CONFIG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ENTITY_POINT_TABLE_NAME);
    }

    /**
     * Inserts without looking for an existing row with this name, so repeated calls add further
     * rows. getConfig reads only the first match.
     */
    public synchronized long insertConfig(String entityName, int samplingInterval, int uploadingInterval) {
        ContentValues values = new ContentValues();
        values.put("entity_name", entityName);
        values.put("sampling_interval", samplingInterval);
        values.put("uploading_interval", uploadingInterval);
        return mDB.insert(DATA_COLLECTING_CONFIG_TABLE_NAME, null, values);
    }

    public synchronized CloudTrackConfigDO getConfig(String entityName) {
        CloudTrackConfigDO config = null;
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + DATA_COLLECTING_CONFIG_TABLE_NAME
                + " WHERE entity_name = ?", new String[]{entityName + ""});
        if (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            int samplingInterval = cursor.getInt(cursor.getColumnIndex("sampling_interval"));
            int uploadingInterval = cursor.getInt(cursor.getColumnIndex("uploading_interval"));
            config = new CloudTrackConfigDO(id, entityName, samplingInterval, uploadingInterval);
        }
        cursor.close();
        return config;
    }

    /**删除指定entity_name的配置*/
    public synchronized void deleteConfig(String entityName) {
        mDB.delete(DATA_COLLECTING_CONFIG_TABLE_NAME, "entity_name = ?", new String[]{entityName});
    }

    public synchronized long insertEntityPoint(String jsonValue) {
    	//超过最大数量，删除最前面添加的那条
        if(countEntityPoints() > dbLimit - 1){
            deleteFirstEntry();
        }

        ContentValues values = new ContentValues();
        values.put("json_value", jsonValue);
        return mDB.insert(ENTITY_POINT_TABLE_NAME, null, values);
    }


    public synchronized List<WaypointDO> queryEntityPoints(int count) {
        List<WaypointDO> waypointList = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + ENTITY_POINT_TABLE_NAME
                + " ORDER BY ID DESC LIMIT ?", new String[]{count + ""});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String jsonValue = cursor.getString(cursor.getColumnIndex("json_value"));
            WaypointDO waypoint = new WaypointDO(id, jsonValue);
            waypointList.add(waypoint);
        }
        cursor.close();
        return waypointList;
    }
    
    

    public synchronized void deleteWaypoints(List<WaypointDO> waypointList) {
        if (waypointList == null || waypointList.isEmpty()) {
            return;
        }

        // 列表按id降序排列
        long maxId = waypointList.get(0).getId();
        long minId = waypointList.get(waypointList.size() - 1).getId();
    
        mDB.delete(ENTITY_POINT_TABLE_NAME, "id >= ? and id <= ?", new String[]{minId + "", maxId + ""});
    }
    
    

    public synchronized int countEntityPoints(){
            // Counts by opening a cursor over all rows and reading its size rather than running a
            // COUNT query.
            Cursor cursor = mDB.query(ENTITY_POINT_TABLE_NAME, null, null, null, null, null, null);
            int rowCount = cursor.getCount();
            cursor.close();
            return rowCount;
    }
     /**
     * 删除table第一行
     */
    public synchronized void deleteFirstEntry() {
        // The query has no ORDER BY, so the removed row is whichever one the cursor yields first.
        // Its id is read as text and bound back for the delete. On an empty table nothing happens.
        Cursor cursor = mDB.query(ENTITY_POINT_TABLE_NAME, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            mDB.delete(ENTITY_POINT_TABLE_NAME, "id = ?",new String[]{id});
        }
        cursor.close();
    }

}
