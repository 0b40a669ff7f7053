/*
 * Wraps the SQLite database wz.db as a process-wide singleton with three tables: waypoint and
 * cloudLog each hold rows of JSON text, and networkFlow holds per-track traffic records.
 * getInstance builds the helper once and opens the one writable connection that every data method
 * uses, so it must run before any of them, and those methods are synchronized on the helper. Cloud
 * logs are read oldest first in batches and removed by id range, while flow rows are summed per
 * track and category and then removed per track. close shuts the connection and clears the
 * singleton so that the next getInstance reopens it.
 */
package com.qx.wz.cloudlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class WzDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "WzDBHelper";

    private static final String WAYPOINT_TABLE_NAME = "waypoint";
    private static final String CLOUD_LOG_TABLE_NAME = "cloudLog";
    private static final String NETWORK_FLOW_TABLE_NAME = "networkFlow";
    /**
     * Volatile so that a thread reading the field sees a fully published helper; creation itself
     * is serialized by the synchronized getInstance.
     */
    private static volatile WzDBHelper mWzDBHelper;

    private SQLiteDatabase mDB;

    private WzDBHelper(Context context) {
        // Version 2: a stored database with a lower version goes through onUpgrade when it is
        // opened.
        super(context, "wz.db", null, 2);
    }

    public static synchronized WzDBHelper getInstance(Context context) {
        if (null == mWzDBHelper) {
            mWzDBHelper = new WzDBHelper(context);
            // The writable connection is opened once here and kept in mDB; the data methods never
            // reopen it.
            mWzDBHelper.mDB = mWzDBHelper.getWritableDatabase();
        }
        return mWzDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each table gets an AUTOINCREMENT id, so ids only grow, and selectCloudLogs and
        // deleteCloudLogs can use cloudLog ids as an ordering.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + WAYPOINT_TABLE_NAME
                + " ( id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " json_value TEXT);";
        db.execSQL(sqlStr);

        sqlStr = "CREATE TABLE IF NOT EXISTS " + CLOUD_LOG_TABLE_NAME
                + " ( id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " json_value TEXT);";
        db.execSQL(sqlStr);

        sqlStr = "CREATE TABLE IF NOT EXISTS " + NETWORK_FLOW_TABLE_NAME
                   + " ( id INTEGER PRIMARY KEY AUTOINCREMENT,"
                   + " appKey TEXT,"
                   + " device_id TEXT,"
                   + " ntrip_user_id INTEGER,"
                   + " track_id INTEGER,"
                   + " category TEXT,"
                   + " flow_size INTEGER,"
                   + " extra TEXT );";
        db.execSQL(sqlStr);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops all three tables and recreates them, so stored waypoints,
        // logs and flow records are discarded rather than migrated.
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
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return mDB.insert(WAYPOINT_TABLE_NAME, null, values);
    }

    public synchronized long insertCloudLog(String jsonValue) {
        ContentValues values = new ContentValues();
        values.put("json_value", jsonValue);
        return mDB.insert(CLOUD_LOG_TABLE_NAME, null, values);
    }

    public synchronized List<CloudLogDO> selectCloudLogs(int limit) {
        List<CloudLogDO> cloudLogDOList = new ArrayList<CloudLogDO>();

        // Ascending id order returns the oldest rows first, and the limit is passed as a bound
        // string argument.
        String sql = "SELECT * FROM cloudLog ORDER BY ID LIMIT ?";
        Cursor cursor = mDB.rawQuery(sql, new String[]{limit + ""});

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String jsonValue = cursor.getString(cursor.getColumnIndex("json_value"));
            cloudLogDOList.add(new CloudLogDO(id, jsonValue));
        }
        cursor.close();

        return cloudLogDOList;
    }

    public synchronized long deleteCloudLogs(List<CloudLogDO> cloudLogDOList) {
        // Returns -1 for a null or empty list so that no delete runs; otherwise it returns the
        // number of deleted rows.
        if (cloudLogDOList == null || cloudLogDOList.isEmpty())
            return -1;

        // Deletes every id from the first element through the last, so the list must be in
        // ascending id order as selectCloudLogs returns it; for ids 5, 6 and 9 the clause covers 5
        // to 9, including rows 7 and 8 if they exist.
        long idStart = cloudLogDOList.get(0).getId();
        long idEnd = cloudLogDOList.get(cloudLogDOList.size() - 1).getId();

        String whereClause = "id >= ? and id <= ?";
        String[] whereArgs = {idStart + "", idEnd + ""};

        return mDB.delete(CLOUD_LOG_TABLE_NAME, whereClause, whereArgs);
    }

    public synchronized long deleteAll() {
        // Clears only the cloudLog table; waypoint and networkFlow rows stay.
        return mDB.delete(CLOUD_LOG_TABLE_NAME, null, null);
    }

    // 增加流量统计信息
    public synchronized long insertNetworkFlow(final String appKey,
                                               final String deviceId,
                                               final long   trackId,
                                               final String category,
                                               final long   flowSize,
                                               final String extra) {
        ContentValues values = new ContentValues();
        // ntrip_user_id is always stored as 0, and the parameters fill every other column.
        values.put("ntrip_user_id", 0);
        values.put("appKey", appKey);
        values.put("device_id", deviceId);
        values.put("track_id", trackId);
        values.put("category", category);
        values.put("flow_size", flowSize);
        values.put("extra", extra);
        return mDB.insert(NETWORK_FLOW_TABLE_NAME, null, values);
    }

    // 获取不同的 tracks
    public synchronized List<Long> getDistinctTracksForNetworkFlow() {
        List<Long> tracksList = new ArrayList<>();

        // DISTINCT yields each track id once, however many flow rows that track has.
        String sql = "SELECT DISTINCT track_id FROM " + NETWORK_FLOW_TABLE_NAME;
        Cursor cursor = mDB.rawQuery(sql, new String[0]);
        while (cursor.moveToNext()) {
            long trackId = cursor.getLong(cursor.getColumnIndex("track_id"));
            tracksList.add(trackId);
        }
        cursor.close();

        return tracksList;
    }

    // 获取一个 track 某一类别的流量数据之和
    public synchronized long countFlowSize(long trackId, String category) {
        long count;
        // An aggregate without GROUP BY returns one row even when nothing matches, with a NULL sum
        // in that case, so the else branch only covers a cursor that yields no rows.
        String sql = "SELECT sum(flow_size) as flow_sizes FROM " + NETWORK_FLOW_TABLE_NAME
                        + " WHERE track_id = ? and category = ?";
        Cursor cursor = mDB.rawQuery(sql, new String[]{trackId + "", category});
        if (cursor.moveToNext()) {
            count = cursor.getLong(cursor.getColumnIndex("flow_sizes"));
        } else {
            count = 0;
        }
        cursor.close();
        return count;
    }

    // 按照 trackId 删除记录
    public synchronized void deleteFlowsByTrackId(long trackId) {
        // Removes all flow rows of the track across every category, so any per-category sums must
        // be read before this runs.
        String whereClause = "track_id = ?";
        String[] whereArgs = {trackId + ""};
        mDB.delete(NETWORK_FLOW_TABLE_NAME, whereClause, whereArgs);
    }

    @Override
    public synchronized void close() {
        // Skips closing a connection that is already closed; clearing mWzDBHelper afterwards makes
        // the next getInstance build a new helper and connection.
        if (mDB.isOpen()) {
            mDB.close();
        }
        mWzDBHelper = null;
    }
}
