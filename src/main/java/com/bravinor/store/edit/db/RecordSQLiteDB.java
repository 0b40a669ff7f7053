/*
 * Keeps search-history strings in the SearchRecord table of a database file opened through
 * RecordSQLiteOpenHelper. Each public method opens a database, does one insert, delete or query,
 * and closes it before returning, so no connection is held between calls.
 */
package com.bravinor.store.edit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的管理类
 */
public class RecordSQLiteDB {

    private RecordSQLiteOpenHelper helper;
    private Context context;
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;

    public RecordSQLiteDB(Context context) {
        this.context = context;
        // The first getWritableDatabase call on this helper creates the file and runs its
        // onCreate, which builds SearchRecord.
        helper = new RecordSQLiteOpenHelper(context,"BoyingCloud2.db",null);
    }

    public void addRecord(String record){
        writeDb = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name",record);
        // The insert does not check for duplicates; the search dialog calls isExit first so each
        // term is stored once.
        writeDb.insert("SearchRecord",null,values);
        writeDb.close();
    }

    public void delectDb(){
        SQLiteDatabase wd = helper.getWritableDatabase();
        wd.execSQL("delete from  SearchRecord");
        wd.close();

    }

    // 查询全部搜索记录
    public List<String> query(String record){
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // There is no ordering clause, so names come back in whatever order SQLite returns; an
        // empty table yields an empty list.
        Cursor query = db.query("SearchRecord", new String[]{"name"},null,null,null,null,null,null);
        if(query.getCount() > 0){
            query.moveToFirst();
            for (int i = 0; i < query.getCount(); i++){
                list.add(query.getString(query.getColumnIndex("name")));
                query.moveToNext();
            }
        }
        query.close();
        db.close();
        return list;
    }

    // 查询是否存在查询记录
    public boolean isExit(String name){
        boolean exists = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor query = db.query("SearchRecord", new String[]{"name"},
                "name=?",new String[]{name},null,null,null);
        // The result is true as soon as any row's name equals the argument exactly, for example
        // "A1" matches "A1" but not "A10".
        while (query.moveToNext()){
            exists = true;
        }
        query.close();
        db.close();
        return exists;
    }

}
