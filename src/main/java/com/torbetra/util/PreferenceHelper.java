/*
 * Wraps the default SharedPreferences in one shared instance built on the first create call. Reads
 * fall back to the caller's default on an empty key, and each write commits synchronously.
 */
package com.torbetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceHelper {
    private SharedPreferences mPreference;
    private static PreferenceHelper mHelper;

    private PreferenceHelper(Context c) {
        mPreference = PreferenceManager.getDefaultSharedPreferences(c);
    }
    
    /**
     * Only the first caller's context is used; later contexts are ignored because the stored
     * instance is returned as is.
     */
    public static PreferenceHelper create(Context c) {
       if(mHelper == null) {
           mHelper = new PreferenceHelper(c);
       }
       return mHelper;
    }
    
    public boolean contains(String key) {
        return mPreference.contains(key);
    }
    
    public boolean getBoolean(String key, boolean defValue) {
        // An empty or null key skips the lookup and yields defValue.
        return !TextUtils.isEmpty(key) ? mPreference.getBoolean(key, defValue)
                : defValue;
    }
    
    public float getFloat(String key, float defValue) {
        return !TextUtils.isEmpty(key) ? mPreference.getFloat(key, defValue)
                : defValue;
    }
    
    public int getInt(String key, int defValue) {
        return !TextUtils.isEmpty(key) ? mPreference.getInt(key, defValue)
                : defValue;
    }
    
    public String getString(String key, String defValue) {
        if(!TextUtils.isEmpty(key)) {
            String value = mPreference.getString(key, defValue);
            // A stored or default null becomes an empty string, so a missing key with defValue
            // null returns ""; only an empty key can return null.
            defValue = value == null ? "" : value;
        }
        return defValue;
    }
    
    public void putBoolean(String key, boolean value) {
        mPreference.edit().putBoolean(key, value).commit();
    }
    
    public void putFloat(String key, float value) {
        mPreference.edit().putFloat(key, value).commit();
    }
    
    public void putInt(String key, int value) {
        mPreference.edit().putInt(key, value).commit();
    }
    
    public void putString(String key, String value) {
        // Unlike the other put methods, an empty key is silently skipped here.
        if(!TextUtils.isEmpty(key)) {
            mPreference.edit().putString(key, value).commit();
        }
    }
    
    public boolean remove(String key) {
        return mPreference.edit().remove(key).commit();
    }
}
