/*
 * Provides a single SQLite store (wz.db) for JSON record queues, per-track network flow totals,
 * and cached user and SDK info, all through one writable handle opened in getInstance. getInstance
 * must run first, since it opens the database (running onCreate or onUpgrade as needed) and loads
 * the ID sequence before any other method touches mDB. Record IDs come from one sequence shared by
 * all record tables. IDs are reserved in blocks, and the end of the reserved block is stored in
 * T_CONFIG so IDs keep increasing across restarts. An upgrade drops every table and its data.
 */
package com.milafen.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.milafen.android.common.eventbus.PopEventBus;
import com.milafen.android.common.util.Ulog;
import com.milafen.android.common.vo.SdkInfo;
import com.milafen.android.common.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class WzDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Number of IDs reserved per write to T_CONFIG, so the config row is updated once per 1000
	 * getSequence calls rather than on every insert.
	 */
	private static final long SEQUENCE_BLOCK_SIZE = 1000L;
	private static final String TAG = "WzDatabaseHelper";
	private static final String DATABASE_NAME = "wz.db";
	private static final int DATABASE_VERSION = 2;
	
	public static final String T_NETWORK_FLOW = "T_NETWORK_FLOW";
	public static final String T_CLOUD_LOG = "T_CLOUD_LOG";
	public static final String T_WAY_POINT = "T_WAY_POINT";
	public static final String T_USER_INFO = "T_USER_INFO"; //用于缓存用户信息
	public static final String T_SDK_INFO ="T_SDK_INFO";//用于缓存代码SDK信息
	public static final String NTRIPACCOUNT_SDK = "ntripaccount_sdk";
	public static final String LOCATION_SDK = "location_sdk";
	private static final String T_CONFIG = "T_CONFIG";
	/**
	 * Name of the config row whose value is the first ID not yet reserved; onCreate seeds it with
	 * '1'.
	 */
	private static final String T_CONFIG_NEXT_SEQ = "NEXT_SEQ";
	private static WzDatabaseHelper mHelper;

	/**
	 * Next ID to hand out; mEndSequence is the exclusive end of the reserved block, and equal
	 * values mean nothing is reserved.
	 */
	private long mNextSequence;
	private long mEndSequence;
	private SQLiteDatabase mDB;

	private WzDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized WzDatabaseHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new WzDatabaseHelper(context);
			mHelper.mDB = mHelper.getWritableDatabase();
			mHelper.initSequence();
		}
		return mHelper;
	}

	/**
	 * Example: a stored NEXT_SEQ of 3001 sets both fields to 3001, so the first getSequence
	 * reserves 3001..4000 and writes 4001. If the row is missing, both fields stay 0 and only a
	 * debug event is posted.
	 */
	private void initSequence() {
	    
		String sql = "SELECT CFG_VALUE FROM T_CONFIG WHERE CFG_NAME = ?";
		Cursor cursor = mDB.rawQuery(sql, new String[] { T_CONFIG_NEXT_SEQ });
		if (cursor.moveToNext()) {    
			String value = cursor.getString(cursor.getColumnIndex("CFG_VALUE"));
			// The value is stored as TEXT, so a non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			mNextSequence = Long.valueOf(value);
			mEndSequence = mNextSequence;	// no sequence reserved yet
		} else {
			PopEventBus.debug("initSequence failed: " + sql);
		}
		cursor.close();
	}

	/**
	 * The new block end is written to T_CONFIG before any ID in that block is returned, so a
	 * restart resumes past every ID already handed out. Example: with next=end=1, the first call
	 * writes 1001 and returns 1, and the next 999 calls return 2..1000 without touching the
	 * database. The update's result is not checked.
	 */
	private synchronized long getSequence() {
		if (mNextSequence >= mEndSequence) {
			// no more valid sequence, create a new block of sequence
			ContentValues values = new ContentValues();
			values.put("CFG_VALUE", "" + (mEndSequence + SEQUENCE_BLOCK_SIZE));
			mDB.update(T_CONFIG, values, "CFG_NAME = ?",
					new String[] { T_CONFIG_NEXT_SEQ });
			mEndSequence += SEQUENCE_BLOCK_SIZE;
		}
		return mNextSequence++;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// T_CONFIG is created and seeded first so that initSequence finds NEXT_SEQ on a fresh
		// database.
		String sql = "CREATE TABLE " + T_CONFIG + "(CFG_NAME TEXT, CFG_VALUE TEXT);";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

		sql = "INSERT INTO " + T_CONFIG + "(CFG_NAME, CFG_VALUE) values('" + T_CONFIG_NEXT_SEQ + "','1');";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

		sql = "CREATE TABLE " + T_WAY_POINT + "(ID INTEGER, JSON_VALUE TEXT);";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

		sql = "CREATE TABLE "+T_CLOUD_LOG+"(ID INTEGER, JSON_VALUE TEXT);";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

		sql = "CREATE TABLE " + T_NETWORK_FLOW + "(ID INTEGER, TRACK_ID INTEGER, " + "CATEGORY TEXT, FLOW_SIZE INTEGER);";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

		sql = "CREATE TABLE " + T_USER_INFO + "(ID INTEGER, DEVICEID TEXT, APPID TEXT," + "USERNAME TEXT, PASSWORD TEXT, NTRIPUSERID TEXT," + "POPUSERID TEXT,NTRIPUSERTYPE INTEGER);";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

		sql ="CREATE TABLE "+T_SDK_INFO + "(ID INTEGER, SDK_NAME TEXT, SDK_STATUS TEXT);";
		Ulog.d(TAG, sql);
		db.execSQL(sql);

	}

	private void dropAllTables(SQLiteDatabase db) {

		String sql = "DROP TABLE IF EXISTS " + T_CONFIG;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + T_WAY_POINT;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + T_CLOUD_LOG;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + T_NETWORK_FLOW;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS "+T_USER_INFO;
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS "+T_SDK_INFO;
		db.execSQL(sql);

	}

	/**
	 * Because T_CONFIG is dropped too, the sequence restarts at 1 after onCreate reseeds it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Ulog.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data.");
		dropAllTables(db);
		onCreate(db);
	}

	// network flow functions

	public synchronized void insertNetworkFlow(long userId, long trackId, String category, long flowSize) {

		ContentValues values = new ContentValues();
		values.put("ID", userId);
		values.put("TRACK_ID", trackId);
		values.put("CATEGORY", category);
		values.put("FLOW_SIZE", flowSize);

		mDB.insert(T_NETWORK_FLOW, null, values);

	}

	public synchronized List<Long> selectNetworkFlowTracks() {

		List<Long> tracks = new ArrayList<Long>();
		
		// DISTINCT yields one entry per track id present in the table, in no guaranteed order.
		String sql = "SELECT DISTINCT track_id FROM " + T_NETWORK_FLOW;
		Cursor cursor = mDB.rawQuery(sql, new String[]{});

		while (cursor.moveToNext()) {
			long track_id = cursor.getLong(cursor.getColumnIndex("TRACK_ID"));
			tracks.add(track_id);
		}

		cursor.close();
		return tracks;

	}

	public synchronized long countNetworkFlow(long trackId, String category) {

		long total_size = 0;

		// An aggregate query always returns one row, so moveToNext succeeds even when no rows
		// match; total_size starts at 0 for the case where no row is read.
		String sql = "SELECT sum(flow_size) as flow_sizes FROM " + T_NETWORK_FLOW + " WHERE track_id = ? and category = ?";
		Cursor cursor = mDB.rawQuery(sql, new String[]{"" + trackId, category});

		if (cursor.moveToNext()) {
			total_size = cursor.getLong(cursor.getColumnIndex("flow_sizes"));
		}

		cursor.close();
		return total_size;

	}

	public synchronized long getUserIdFromNetworkFlow(long trackId, String category) {

		long userId = 0;
		// The ID column here holds the userId given to insertNetworkFlow, not a sequence value.
		// LIMIT 1 takes one matching row, and 0 is returned if none match.
		String sql = "SELECT * FROM " + T_NETWORK_FLOW + " WHERE track_id = ? and category = ? limit 1";
		Cursor cursor = mDB.rawQuery(sql, new String[]{"" + trackId, category});

		if (cursor.moveToNext()) {
			userId = cursor.getLong(cursor.getColumnIndex("ID"));
		}
		cursor.close();

		return userId;
	}

	public synchronized void deleteNetworkFlow(long trackId) {
		int count = mDB.delete(T_NETWORK_FLOW, "track_id = ?", 
				new String[] { "" + trackId });
		Ulog.d(TAG, "deleted " + T_NETWORK_FLOW + " records: " + count);
	}

	/**
	 * IDs come from the shared sequence, so within a table they rise in insertion order, and
	 * selectRecords plus deleteRecords then work as a FIFO queue.
	 */
	public synchronized void insertRecord(String tableName, String value) {
		ContentValues values = new ContentValues();
		values.put("ID", getSequence());
		values.put("JSON_VALUE", value);
		mDB.insert(tableName, null, values);
	}

	/**
	 * Returns the num lowest IDs, which are the oldest inserted. num is bound as a string
	 * parameter for LIMIT.
	 */
	public synchronized List<Record> selectRecords(String tableName, int num) {
		List<Record> records = new ArrayList<Record>();
		String sql = "SELECT * FROM " + tableName + " ORDER BY ID LIMIT ?";
		Cursor cursor = mDB.rawQuery(sql, new String[] { "" + num });
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex("ID"));
			String value = cursor.getString(cursor.getColumnIndex("JSON_VALUE"));
			records.add(new Record(id, value));
		}
		cursor.close();
		return records;
	}

	/**
	 * Relies on the list being sorted by ascending ID, as selectRecords returns it; an empty list
	 * throws IndexOutOfBoundsException. Example: records 5, 7, 9 delete every row with ID 5
	 * through 9, including 6 and 8 if present.
	 */
	public synchronized void deleteRecords(String tableName, List<Record> records) {
		// deletes the id range from the first to the last of the given records
		long firstSeq = records.get(0).id;
		long lastSeq = records.get(records.size() - 1).id;
		int count = mDB.delete(tableName, "id >= ? and id <= ?", 
				new String[] { "" + firstSeq, "" + lastSeq });
		Ulog.d(TAG, "deleted " + tableName + " records: " + count);
	}

	public synchronized void deleteRecords(String tableName, long trackId) {
		int count = mDB.delete(tableName, "track_id = ?", new String[] { "" + trackId });
		Ulog.d(TAG, "deleted " + tableName + " records: " + count);
	}

	// 执行插入数据库
	public synchronized void insertUserInfo(String tableName, String deviceid, String appid, String userName, String password, long ntripuserId,long popUserId,
											int ntripUserType) {
		// ID is not set, so it stays NULL. Both user IDs are stored as decimal strings in TEXT
		// columns.
		ContentValues values = new ContentValues();
		values.put("DEVICEID",deviceid);
		values.put("APPID",appid);
		values.put("USERNAME",userName);
		values.put("PASSWORD",password);
		values.put("NTRIPUSERID",""+ntripuserId);
		values.put("POPUSERID",""+popUserId);
		values.put("NTRIPUSERTYPE",ntripUserType);

		PopEventBus.debug("##   inser tntripUserId  "+ntripuserId+"   appid "+appid+"  ");
		mDB.insert(tableName,null,values);
	}

	//执行查询 0 插入的应用id  1 设备的号码

	public String getNtripUserid(String apppid,String deviceid){
		// If several rows match, the loop keeps the last one the cursor yields. It returns null
		// when nothing matches.
		String sql = "SELECT * FROM " + T_USER_INFO + " WHERE APPID = ? and DEVICEID = ? ";
		String ntripuserid = null;
		Cursor cursor = mDB.rawQuery(sql, new String[]{"" + apppid, deviceid});
		while(cursor.moveToNext()){
			ntripuserid = cursor.getString(cursor.getColumnIndex("NTRIPUSERID"));
			PopEventBus.debug("db  query  ntripuserid  "+ntripuserid);
		}

		cursor.close();
		return ntripuserid;
	}

	//执行查询 0插入的应用id  1设备的号码
	public UserInfo getUserInfo(String appid, String deviceid) {
		UserInfo userInfo = null;
		String sql = "SELECT * FROM " + T_USER_INFO + " WHERE APPID = ? and DEVICEID = ? ";
		// appid is trimmed here but not in getNtripUserid, and a null appid throws
		// NullPointerException.
		Cursor cursor = mDB.rawQuery(sql, new String[]{"" + appid.trim(), deviceid});
		while (cursor.moveToNext()) {
			userInfo = new UserInfo();
			userInfo.setUserName(cursor.getString(cursor.getColumnIndex("USERNAME")));
			userInfo.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
			// An empty or null NTRIPUSERID maps to -1; otherwise the stored decimal string is
			// parsed.
			userInfo.setId(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("NTRIPUSERID"))) ?
					-1 : Long.parseLong(cursor.getString(cursor.getColumnIndex("NTRIPUSERID"))));
			userInfo.setMacAddress(cursor.getString(cursor.getColumnIndex("DEVICEID")));
			PopEventBus.debug("db query getUserInfo   name  = " + userInfo.getUserName() + " ntripUserID : " +userInfo.getId() );
		}
		cursor.close();
		return userInfo;
	}

		// 执行插入代码SDK信息
	public synchronized void insertSDKInfo(String sdkName,String sdkStatus) {
			// Insert never replaces existing rows, so repeated calls for one name add duplicate
			// rows.
			ContentValues values = new ContentValues();
			values.put("SDK_NAME",sdkName);
			values.put("SDK_STATUS",sdkStatus);
			PopEventBus.debug("##   inser sdkName  "+sdkName+"   sdkStatus "+sdkStatus+"  ");
			mDB.insert(T_SDK_INFO,null,values);
		}

		//执行查询  sdkName
		public SdkInfo getSdkInfo(String sdkName){
			// Stays null when no row matches; with duplicates, the last row read wins.
			SdkInfo sdkInfo = null;
			String sql = "SELECT * FROM "+T_SDK_INFO +" WHERE SDK_NAME = ? ";
			Cursor cursor = mDB.rawQuery(sql,new String[]{sdkName});
			while (cursor.moveToNext()){
				sdkInfo = new SdkInfo();
				sdkInfo.setSdkName(cursor.getString(cursor.getColumnIndex("SDK_NAME")));
				sdkInfo.setSdkStatus(cursor.getString(cursor.getColumnIndex("SDK_STATUS")));
				PopEventBus.debug("db query getSdkInfo   name  = " + sdkInfo.getSdkName() + "  status  = " +sdkInfo.getSdkStatus() );
			}
			cursor.close();
			return sdkInfo;
		}
}
