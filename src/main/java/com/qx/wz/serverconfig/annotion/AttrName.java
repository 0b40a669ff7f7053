/*
 * Constant keys shared by update callers and @Config(attrName) methods. Configs matches them with
 * equals, so the strings must match exactly.
 */
package com.qx.wz.serverconfig.annotion;

/**
 * Names of the server-pushed settings that @Config methods receive.
 */
public final class AttrName {
    public static final String NLP_MODEL_BT_SCAN_INTERVAL_TIME = "nlp_model_bt_scan_interval_time";
    public static final String NLP_MODEL_WIFI_SCAN_INTERVAL_TIME = "nlp_model_wifi_scan_interval_time";
    public static final String NLP_MODEL_GPS_INTERVAL_TIME = "nlp_model_gps_interval_time";
    public static final String NLP_MODEL_NLP_SWICH = "nlp_model_nlp_swich";

    /**
     * The private constructor keeps the class constants-only.
     */
    private AttrName() {
    }
}
