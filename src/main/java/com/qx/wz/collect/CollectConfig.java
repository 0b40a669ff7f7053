/*
 * Holds the collection settings as process-wide static ObservableField values and copies them to
 * and from a private SharedPreferences file. saveConfig writes every field under a key spelled the
 * same as the field name. restoreConfig reads each key back with the field's current value as the
 * fallback, so a key absent from storage leaves the in-memory default in place. restoreConfig
 * therefore has to run before code reads these fields if stored values are to apply, and
 * saveConfig has to run after a field changes if that change is to survive a restart.
 */
package com.qx.wz.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.qx.wz.collect.observable.ObservableField;

public class CollectConfig {

    /**
     * Evaluated once when the class loads, from the external storage root;
     * AccoutModel.ACCOUNT_FILE captures this value when that class loads, so a later reassignment
     * does not change that path.
     */
    public static String FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qx/nlp/";
    /**
     * Name of the private preferences file that saveConfig and restoreConfig both use; changing it
     * orphans everything already saved.
     */
    private static final String SP_NAME = "qx_collect_config";
    /**
     * 采集参数，使用ObservableField封装
     * GPS/BT/WIFI 相关字段
     */
    //gps定位时间------------------------------------------
    public static ObservableField<Long> MODEL_GPS_INTERVAL_TIME = new ObservableField<>(1000L);//default 1000
    /**
     * Values are in milliseconds: 10*1000L gives 10000 ms here and 30*1000L gives 30000 ms on the
     * next line; BluetoothModel reads the Bluetooth value each time it starts.
     */
    public static ObservableField<Long> MODEL_WIFI_SCAN_INTERVAL_TIME = new ObservableField<>(10*1000L);//default 10s
    public static ObservableField<Long> MODEL_BT_SCAN_INTERVAL_TIME = new ObservableField<>(30*1000L);//default 30s
    //定位超时时间
    public static ObservableField<Long> TIME_OUT_GPS = new ObservableField<>(5000L);//default 5s
    //默认关闭
    public static ObservableField<Boolean> MODEL_BT_SWICH = new ObservableField<>(false);
    //默认关闭
    public static ObservableField<Boolean> MODEL_WIFI_SWICH = new ObservableField<>(false);
    //默认关闭
    public static ObservableField<Boolean> MODEL_CELL_SWICH = new ObservableField<>(false);
    //默认开启
    public static ObservableField<Boolean> MODEL_CELL_DATA_CHECK_SWITCH = new ObservableField<>(true);
    //默认关闭
    public static ObservableField<Boolean> MODEL_GLP_LOCATION_SWICH = new ObservableField<>(false);
    //默认开启
    public static ObservableField<Boolean> MODEL_ASSIST_SWICH = new ObservableField<>(true);

    /**
     * 将参数存入本地sp数据
     * @param context
     */
    public static void saveConfig(Context context){
        // Each call opens a fresh editor, so all the puts below are batched into the single apply
        // at the end.
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        if (edit == null){
            return;
        }
        // Key strings must stay identical to those in restoreConfig; renaming one on either side
        // silently drops the stored value back to the in-memory default.
        edit.putLong("MODEL_GPS_INTERVAL_TIME", MODEL_GPS_INTERVAL_TIME.getValue());
        edit.putLong("MODEL_WIFI_SCAN_INTERVAL_TIME", MODEL_WIFI_SCAN_INTERVAL_TIME.getValue());
        edit.putLong("MODEL_BT_SCAN_INTERVAL_TIME", MODEL_BT_SCAN_INTERVAL_TIME.getValue());
        //定位超时时间
        edit.putLong("TIME_OUT_GPS", TIME_OUT_GPS.getValue());

        edit.putBoolean("MODEL_BT_SWICH", MODEL_BT_SWICH.getValue());
        edit.putBoolean("MODEL_WIFI_SWICH", MODEL_WIFI_SWICH.getValue());
        edit.putBoolean("MODEL_CELL_SWICH", MODEL_CELL_SWICH.getValue());
        edit.putBoolean("MODEL_CELL_DATA_CHECK_SWITCH", MODEL_CELL_DATA_CHECK_SWITCH.getValue());
        edit.putBoolean("MODEL_GLP_LOCATION_SWICH", MODEL_GLP_LOCATION_SWICH.getValue());
        edit.putBoolean("MODEL_ASSIST_SWICH", MODEL_ASSIST_SWICH.getValue());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this method returns without waiting on storage.
        edit.apply();
    }

    public static void restoreConfig(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Passing the current value as the default means a missing key, for instance on first run,
        // keeps whatever the field holds now instead of resetting it.
        MODEL_GPS_INTERVAL_TIME.setValue(sharedPreferences.getLong("MODEL_GPS_INTERVAL_TIME", MODEL_GPS_INTERVAL_TIME.getValue()));
        MODEL_WIFI_SCAN_INTERVAL_TIME.setValue(sharedPreferences.getLong("MODEL_WIFI_SCAN_INTERVAL_TIME", MODEL_WIFI_SCAN_INTERVAL_TIME.getValue()));
        MODEL_BT_SCAN_INTERVAL_TIME.setValue(sharedPreferences.getLong("MODEL_BT_SCAN_INTERVAL_TIME", MODEL_BT_SCAN_INTERVAL_TIME.getValue()));
        //定位超时时间
        TIME_OUT_GPS.setValue(sharedPreferences.getLong("TIME_OUT_GPS", TIME_OUT_GPS.getValue()));

        MODEL_BT_SWICH.setValue(sharedPreferences.getBoolean("MODEL_BT_SWICH", MODEL_BT_SWICH.getValue()));
        MODEL_WIFI_SWICH.setValue(sharedPreferences.getBoolean("MODEL_WIFI_SWICH", MODEL_WIFI_SWICH.getValue()));
        MODEL_CELL_SWICH.setValue(sharedPreferences.getBoolean("MODEL_CELL_SWICH", MODEL_CELL_SWICH.getValue()));
        MODEL_CELL_DATA_CHECK_SWITCH.setValue(sharedPreferences.getBoolean("MODEL_CELL_DATA_CHECK_SWITCH", MODEL_CELL_DATA_CHECK_SWITCH.getValue()));
        MODEL_GLP_LOCATION_SWICH.setValue(sharedPreferences.getBoolean("MODEL_GLP_LOCATION_SWICH", MODEL_GLP_LOCATION_SWICH.getValue()));
        MODEL_ASSIST_SWICH.setValue(sharedPreferences.getBoolean("MODEL_ASSIST_SWICH", MODEL_ASSIST_SWICH.getValue()));
    }
}
