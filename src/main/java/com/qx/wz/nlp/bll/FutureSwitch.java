/*
 * Turns a configuration Bundle into collection switches and scan intervals stored in
 * CollectConfig, plus static flags. updateConfig runs updateFuture and then updateTime, and it
 * logs any exception instead of letting it escape. The integer under "tf" picks NLP-only,
 * collection-only or all-collection mode. Positive interval values replace the stored Wi-Fi and
 * Bluetooth scan times and set matching flags, which release clears.
 */
package com.qx.wz.nlp.bll;

import android.os.Bundle;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.CollectConfig;

public class FutureSwitch {
    private static final String TAG = " [FutureSwitch] ";

    public static final String TYPE = "tf";

    public static final String CL_WIFI = "cl_wf";
    public static final String CL_CELL = "cl_cl";
    public static final String CL_BT = "cl_bt";
    public static final String CL_GLP = "cl_glp";

    public static final int TYPE_NLP = 1;
    public static final int TYPE_CL = 2;
    public static final int TYPE_ALL = 3;

    public static final String CL_TIME_WIFI = "cl_time_wifi"; //wifi扫描的时间
    public static final String CL_TIME_BT = "cl_time_bt";//bt扫描的时间
    /**
     * Becomes 2 for type 2 and 0 for type 3. NLP mode and unknown types keep whatever value it
     * already had.
     */
    public static int address_flag;

    /**
     * True only while the latest updateTime call found a positive interval for that radio.
     */
    public static boolean isWifiTimeBundle=false;
    public static boolean isBtTimeBundle=false;

    public static void updateConfig(Bundle bundle) {
        try {
            updateFuture(bundle);
            updateTime(bundle);
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
        }
    }

    public static void updateFuture(Bundle bundle) {
        // A null bundle, a missing "tf" key and a "tf" of 1 all fall back to the NLP-only switch
        // set.
        if (bundle == null || bundle.getInt(TYPE, TYPE_NLP) == TYPE_NLP) {
            BLog.d(TAG, "type nlp");
            setOnlyNlp();
        } else {
            int type = bundle.getInt(TYPE, TYPE_NLP);
            // An unknown type such as 4 leaves address_flag untouched, but the per-radio booleans
            // below are still applied.
            switch (type) {
                case TYPE_CL:
                    address_flag = 2;
                    break;
                case TYPE_ALL:
                    address_flag = 0;
                    break;

            }
            BLog.d(TAG, "type:" + type);
            BLog.d(TAG, "address_flag:" + address_flag);
            boolean isAll = type == TYPE_ALL;
            // Type 3 forces Wi-Fi and cell collection on whatever the bundle says. Bluetooth and
            // GLP always come from their own keys and default to false.
            CollectConfig.MODEL_WIFI_SWICH.setValue(isAll || bundle.getBoolean(CL_WIFI, false));
            CollectConfig.MODEL_CELL_SWICH.setValue(
                    isAll || bundle.getBoolean(CL_CELL, false));
            CollectConfig.MODEL_BT_SWICH.setValue(bundle.getBoolean(CL_BT, false));
            CollectConfig.MODEL_GLP_LOCATION_SWICH.setValue(bundle.getBoolean(CL_GLP, false));
        }

    }

    public static void updateTime(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing key reads as -1. Zero or negative values skip the setter, so CollectConfig
        // keeps its previous interval and the flag goes false.
        long wifiTime = bundle.getLong(CL_TIME_WIFI, -1);
        if (wifiTime > 0) {
            CollectConfig.MODEL_WIFI_SCAN_INTERVAL_TIME.setValue(wifiTime);
            isWifiTimeBundle=true;
        }else {
            isWifiTimeBundle=false;
        }
        long btScanTime = bundle.getLong(CL_TIME_BT, -1);
        if (btScanTime > 0) {
            CollectConfig.MODEL_BT_SCAN_INTERVAL_TIME.setValue(btScanTime);
            isBtTimeBundle=true;
        }else {
            isBtTimeBundle=false;
        }

    }

    public static void setOnlyNlp() {
        BLog.d(TAG, "setOnlyNlp");
        CollectConfig.MODEL_WIFI_SWICH.setValue(true);
        CollectConfig.MODEL_CELL_SWICH.setValue(true);
        CollectConfig.MODEL_BT_SWICH.setValue(false);
        CollectConfig.MODEL_GLP_LOCATION_SWICH.setValue(false);
    }

    public static void release() {
        isWifiTimeBundle=false;
        isBtTimeBundle=false;
    }
}
