/*
 * Saves a list as a single JSON string under a tag in a private SharedPreferences file and reads
 * it back with Gson. One editor is created in the constructor and reused for every save.
 */
package com.bravinor.store.edit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BreakListDataSave {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    
    /**
     * The lint warning is suppressed because edit() is called here and its commit only happens
     * later, in setDataList.
     */
    @SuppressLint("CommitPrefEdits")
    public BreakListDataSave(Context context, String SharedName) {
        preferences = context.getSharedPreferences(SharedName,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        // A null or empty list is ignored, so this method cannot be used to clear a stored list.
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        // clear() drops every key in this preferences file, not just tag, so only the newest list
        // survives. commit() writes synchronously.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();
    }

    public <T> List<T> getDataList(String tag, Class<T> cls) {
        List<T> datalist = new ArrayList<>();
        // A tag that was never saved yields an empty list rather than null.
        String strJson = preferences.getString(tag, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        // T is erased at run time, so cls names the element type for Gson.
        datalist = gson.fromJson(strJson, TypeToken.getParameterized(List.class, cls).getType());
        return datalist;

    }
}
