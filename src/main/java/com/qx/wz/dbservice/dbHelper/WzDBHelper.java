/*
 * Stores three kinds of pending upload data in one SQLite file: JSON waypoints, JSON cloud logs,
 * and network traffic records tagged by track and category. getInstance creates a single
 * process-wide instance and opens a writable connection once. Every accessor works under the
 * instance lock. Waypoints and logs follow a cycle of insert, oldest-first select, then delete by
 * id range. Traffic rows are inserted one by one, summed per track and category, and deleted per
 * track. Raising the schema version drops all three tables and recreates them empty.
 */
package com.qx.wz.dbservice.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qx.wz.dbservice.dbObject.CloudLogDO;
import com.qx.wz.dbservice.dbObject.WaypointDO;

import java.util.ArrayList;
import java.util.List;

public class WzDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "WzDBHelper";
    private static WzDBHelper mWzDBHelper;
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "wz.db";
    // 要上传到服务器的数据存储的表。
    private static final String WAYPOINT_TABLE_NAME = "waypoint";
    // 要上传到服务器的log存储的表。
    private static final String CLOUD_LOG_TABLE_NAME = "cloudLog";
    // 要上传到服务器的流量存储的表。
    private static final String NETWORK_FLOW_TABLE_NAME = "networkFlow";
    private SQLiteDatabase mDB;

    private WzDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first caller's Context is used to open the database. The writable connection opened
     * here is reused by every later method call.
     */
    public static synchronized WzDBHelper getInstance(Context context) {
        if (mWzDBHelper == null) {
            mWzDBHelper = new WzDBHelper(context);
            mWzDBHelper.mDB = mWzDBHelper.getWritableDatabase();
        }
        return mWzDBHelper;
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	//创建各数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WAYPOINT_TABLE_NAME + " ( "
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "json_value TEXT"
                        + ");"
        );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CLOUD_LOG_TABLE_NAME + " ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "json_value TEXT"
                + ");"
        );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NETWORK_FLOW_TABLE_NAME + " ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "appKey TEXT, "
                + "device_id TEXT, "
                + "ntrip_user_id INTEGER, "
                + "track_id INTEGER, "
                + "category TEXT, "
                + "flow_size INTEGER, "
                + "extra TEXT "
                + ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all pending waypoints, logs and flow records instead of migrating
        // them.
        if (oldVersion < newVersion) {
            dropAllTables(db);
            onCreate(db);
        }
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + WAYPOINT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CLOUD_LOG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NETWORK_FLOW_TABLE_NAME);
    }

    
    public synchronized long insertWaypoint(String jsonValue) {
        ContentValues values = new ContentValues();
        values.put("json_value", jsonValue);
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return mDB.insert(WAYPOINT_TABLE_NAME, null, values);
    }


    public synchronized List<WaypointDO> selectWaypoints(int count) {
        List<WaypointDO> waypointList = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + WAYPOINT_TABLE_NAME
                + " ORDER BY ID LIMIT ?", new String[]{count + ""});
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

        // Expects the ascending list from selectWaypoints, whose first id is the lowest and last
        // the highest. Every row between them is removed, e.g. ids 3, 4, 8 delete 3 through 8,
        // including rows 5 to 7 if present. A reversed list gives a minimum above the maximum, and
        // nothing is deleted.
        long minId = waypointList.get(0).getId();
        long maxId = waypointList.get(waypointList.size() - 1).getId();
    
        mDB.delete(WAYPOINT_TABLE_NAME, "id >= ? and id <= ?", new String[]{minId + "", maxId + ""});
    }
    
    
    public synchronized long insertCloudLog(String jsonValue) {
        ContentValues values = new ContentValues();
        values.put("json_value", jsonValue);
        return mDB.insert(CLOUD_LOG_TABLE_NAME, null, values);
    }


    public synchronized List<CloudLogDO> selectCloudLogs(int count) {
        List<CloudLogDO> cloudLogList = new ArrayList<>();
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + CLOUD_LOG_TABLE_NAME
                + " ORDER BY ID LIMIT ?", new String[]{count + ""});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String jsonValue = cursor.getString(cursor.getColumnIndex("json_value"));
            CloudLogDO cloudLog = new CloudLogDO(id, jsonValue);
            cloudLogList.add(cloudLog);
        }
        cursor.close();
        return cloudLogList;
    }
    

    public synchronized void deleteCloudLogs(List<CloudLogDO> cloudLogList) {
        if (cloudLogList == null || cloudLogList.isEmpty()) {
            return;
        }

        // Uses the same inclusive range rule as deleteWaypoints: all ids from the first element's
        // to the last element's are deleted.
        long minId = cloudLogList.get(0).getId();
        long maxId = cloudLogList.get(cloudLogList.size() - 1).getId();
    
        mDB.delete(CLOUD_LOG_TABLE_NAME, "id >= ? and id <= ?", new String[]{minId + "", maxId + ""});
    }
    
    
    public synchronized long insertNetworkFlow(String appKey, String deviceId, long trackId, String category, long flowSize, String extra) {
    	ContentValues values = new ContentValues();
    	// ntrip_user_id is always stored as 0. Reads in this helper filter only on track_id and
    	// category.
    	values.put("ntrip_user_id", 0);
        values.put("appKey", appKey);
        values.put("device_id", deviceId);
        values.put("track_id", trackId);
        values.put("category", category);
        values.put("flow_size", flowSize);
        values.put("extra", extra);
        return mDB.insert(NETWORK_FLOW_TABLE_NAME, null, values);
    }


    public synchronized List<Long> getDistinctTracksForNetworkFlow() {
        List<Long> tracks = new ArrayList<>();
        // Returns one entry per track that still has any flow row, in no guaranteed order. An
        // empty table yields an empty list.
        Cursor cursor = mDB.rawQuery("SELECT DISTINCT track_id FROM "+NETWORK_FLOW_TABLE_NAME, new String[0]);
        while(cursor.moveToNext()) {
        	long track_id = cursor.getLong(cursor.getColumnIndex("track_id"));
        	tracks.add(track_id);
        }
        cursor.close();
        
        return tracks;
    }
    
    
    public synchronized long countFlowSize(long trackId, String category){
		long result = 0;
		// Adds up all rows of one track and category, so many small inserts become one total, e.g.
		// rows of 100 and 250 for the same pair sum to 350. SUM over no matching rows still
		// returns one row, holding NULL.
		Cursor cursor = mDB.rawQuery("SELECT sum(flow_size) as flow_sizes FROM "+NETWORK_FLOW_TABLE_NAME+" WHERE track_id = ? and category = ?",
				new String[] { trackId + "", category });
		if (cursor.moveToNext()) {
			result = cursor.getLong(cursor.getColumnIndex("flow_sizes"));
		}
		cursor.close();
		return result;
	}
    
    
    public synchronized void deleteFlowsByTrackId(long trackId) {
    	// Removes the rows of every category for this track in one statement.
    	mDB.delete(NETWORK_FLOW_TABLE_NAME, "track_id = ?", new String[]{trackId+""});
    }

}
