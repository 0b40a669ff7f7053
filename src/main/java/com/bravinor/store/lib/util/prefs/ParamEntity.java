package com.bravinor.store.lib.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings and the local mirror of the drone's parameters, kept in SharedPreferences.
 */
public class ParamEntity {

    public static final String PREFS_NAME = "ParamEntity";

    private static ParamEntity instance;
    private final SharedPreferences prefs;

    private ParamEntity(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ParamEntity getInstance(Context context) {
        if (instance == null) {
            instance = new ParamEntity(context);
        }
        return instance;
    }

    private String getStr(String key, String def) {
        return prefs.getString(key, def);
    }

    private void putStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
