/*
 * Wraps one private SharedPreferences file behind a lazily created process-wide singleton, storing
 * every value, numbers and flags included, as a String. Typed getters turn the text back through
 * three private readers: getStr returns it raw, getNum parses it as a double for the caller to
 * narrow, and getBool accepts "true", "false" or any number. Each setter writes one key through
 * apply, so later reads in this process see the change at once while the disk write runs in the
 * background. A getter whose key holds nothing returns its own default, which differs from getter
 * to getter.
 */
package com.bravinor.store.lib.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * App settings and the local mirror of the drone's parameters, kept in SharedPreferences as strings (a
 * parameter's value is stored as the text the drone reported, e.g. "1.0"). Getters and setters of one setting share
 * one key.
 */
public class ParamEntity {

    /**
     * Also read directly by Entity.loadCloudRoot, so renaming it would move both the settings and
     * the cloud root to a new, empty file.
     */
    public static final String PREFS_NAME = "ParamEntity";

    /**
     * Set by getInstance on first use and never cleared, so the instance lives as long as the
     * process.
     */
    private static ParamEntity instance;
    private final SharedPreferences prefs;

    private ParamEntity(Context context) {
        // Uses the application context, so the singleton never holds on to an Activity; only the
        // first caller's context is used, since getInstance ignores the ones passed later.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized makes the null check and the creation one step, so two threads arriving
     * together still share one instance and one prefs object.
     */
    public static synchronized ParamEntity getInstance(Context context) {
        if (instance == null) {
            instance = new ParamEntity(context);
        }
        return instance;
    }

    private String getStr(String key, String def) {
        // def is returned only when the key is absent; any stored text, even text that is not a
        // valid number, comes back unchanged.
        return prefs.getString(key, def);
    }

    private void putStr(String key, String value) {
        // apply changes the in-memory map at once and writes to disk asynchronously, so the next
        // getStr in this process already sees the value even before it reaches the file.
        prefs.edit().putString(key, value).apply();
    }

    private double getNum(String key, double def) {
        try {
            // The default goes through String.valueOf and back, so an absent key yields def
            // exactly; stored text may use any form Double.parseDouble takes, such as " 2.5 ",
            // "1e3", "3f", "Infinity" or "NaN".
            return Double.parseDouble(prefs.getString(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            // Only a parse failure falls back to def; a key holding a non-String value written by
            // other code makes getString throw ClassCastException, which is not caught here.
            return def;
        }
    }

    private boolean getBool(String key, boolean def) {
        // A null default lets an absent key be told apart from any stored text.
        String v = prefs.getString(key, null);
        if (v == null) {
            return def;
        }
        // Case-sensitive: "true" and "false" parse directly, while "True" or "TRUE" fall through
        // to the number parse, fail, and return def.
        if (v.equals("true") || v.equals("false")) {
            return Boolean.parseBoolean(v);
        }
        try {
            // Any parsable number other than zero is true: "1" and "-2" give true, "0" and "0.0"
            // give false, and "NaN" gives true because NaN != 0.
            return Double.parseDouble(v) != 0;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Parsed as a double, then narrowed to float; setActualUseDrug writes the same key, so a
     * stored "1.5" reads back as 1.5f.
     */
    public float getActualUseDrug() {
        return (float) getNum("actualusedrug", 0);
    }

    /**
     * Raw text with an empty default; setBluetoothDeviceAddress writes the same key without
     * checking the format.
     */
    public String getBluetoothDeviceAddress() {
        return getStr("bluetoothdeviceaddress", "");
    }

    /**
     * Defaults to -1 rather than 0, so an absent value reads as -1.0f; setBreakIndex writes the
     * float's text under the same key.
     */
    public float getBreakIndex() {
        return (float) getNum("breakindex", -1);
    }

    /**
     * Read through getBool, so "true" or any nonzero number such as "1" gives true, and an absent
     * key gives false.
     */
    public boolean getCheckFcLog() {
        return getBool("checkfclog", false);
    }

    /**
     * The (int) cast truncates toward zero: "2.9" gives 2 and "-1.5" gives -1, while values beyond
     * the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public int getCoordType() {
        return (int) getNum("coordtype", 0);
    }

    /**
     * Goes through a double, so only ids up to 2^53 come back exactly: a stored 9007199254740993
     * reads back as 9007199254740992. setDownlondId writes this same "downloadid" key, and an
     * absent key gives -1.
     */
    public long getDownloadId() {
        return (long) getNum("downloadid", -1);
    }

    public String getFirmwareVersion() {
        return getStr("firmwareversion", "");
    }

    /**
     * The three ICCID parts sit under separate keys, each defaulting to "0"; this class never
     * joins them, so a caller combining them gets "0" for any part not yet stored.
     */
    public String getGPRS_ICCIDH() {
        return getStr("gprs_iccidh", "0");
    }

    public String getGPRS_ICCIDL() {
        return getStr("gprs_iccidl", "0");
    }

    public String getGPRS_ICCIDM() {
        return getStr("gprs_iccidm", "0");
    }

    public String getGPRS_QXACTTIME() {
        return getStr("gprs_qxacttime", "0");
    }

    public String getGPRS_VER() {
        return getStr("gprs_ver", "0");
    }

    public String getGPRS_VERLOAD() {
        return getStr("gprs_verload", "0");
    }

    /**
     * Coordinates stay text, with "0" for an absent value; a caller parsing that default gets 0.0
     * rather than an error, so an unset home point cannot be told apart from a stored "0".
     */
    public String getHomePointLatitude() {
        return getStr("homepointlatitude", "0");
    }

    public String getHomePointLongitude() {
        return getStr("homepointlongitude", "0");
    }

    /**
     * setInsertSQLite stores String.valueOf(boolean), i.e. "true" or "false", which getBool reads
     * on its first branch without the number parse.
     */
    public boolean getInsertSQLite() {
        return getBool("insertsqlite", false);
    }

    public boolean getIsDraggable() {
        return getBool("isdraggable", false);
    }

    /**
     * Pairs with setIsReverse on "isreverse"; a stored numeric "1" also reads as true here.
     */
    public boolean getIsReverse() {
        return getBool("isreverse", false);
    }

    /**
     * Returns a new array on every call, name at index 0 and password at index 1; each part falls
     * back to empty text on its own when its key is absent.
     */
    public String[] getLoginInfo() {
        return new String[]{getStr("login_name", ""), getStr("login_password", "")};
    }

    public String getMyDeviceID() {
        return getStr("mydeviceid", "");
    }

    public String getMyDeviceType() {
        return getStr("mydevicetype", "");
    }

    /**
     * setObstacleMethod writes the int's text, e.g. "2", which parses back to 2.0 and casts to 2.
     */
    public int getObstacleMethod() {
        return (int) getNum("obstaclemethod", 0);
    }

    /**
     * Returned as a double without narrowing; setObstacleZoom writes Double.toString text, which
     * parses back to the same value.
     */
    public double getObstacleZoom() {
        return getNum("obstaclezoom", 0);
    }

    /** Per-edge zoom; nothing stores one, so callers fall back to the uniform zoom. */
    public int[] getObstacleZoom2() {
        return null;
    }

    public String getPLOT_AREA() {
        return getStr("plot_area", "0");
    }

    /**
     * Reads the "appsecret" key, the one setAppSecret writes.
     */
    public String getQxAppSecret() {
        return getStr("appsecret", "");
    }

    public String getQxAppkey() {
        return getStr("qxappkey", "");
    }

    /**
     * Reads "fence_enable" as a boolean, while get_FENCE_ENABLE reads the same key as raw text and
     * setRegionLimitedAble writes raw text: a stored "1" gives true here and "1" there, and a
     * stored "yes" gives false here.
     */
    public boolean getRegionLimitedAble() {
        return getBool("fence_enable", false);
    }

    /**
     * Reads "fence_alt_max", the key set_FENCE_ALT_MAX writes.
     */
    public String getRegionLimitedHeight() {
        return getStr("fence_alt_max", "0");
    }

    /**
     * Same "fence_radius" key as get_FENCE_RADIUS and set_FENCE_RADIUS, with the same "0" default,
     * so the two getters always return the same text.
     */
    public String getRegionLimitedRadius() {
        return getStr("fence_radius", "0");
    }

    /**
     * Reads "fence_type", the key set_FENCE_TYPE writes.
     */
    public String getRegionLimitedType() {
        return getStr("fence_type", "0");
    }

    /**
     * The six rover connection values default to empty text, unlike the "0" defaults of the drone
     * parameters further down.
     */
    public String getRoverID() {
        return getStr("roverid", "");
    }

    public String getRoverIP() {
        return getStr("roverip", "");
    }

    public String getRoverNode() {
        return getStr("rovernode", "");
    }

    public String getRoverPass() {
        return getStr("roverpass", "");
    }

    /**
     * The port stays text, so a caller that needs a number must parse it and handle a failed parse
     * itself.
     */
    public String getRoverPort() {
        return getStr("roverport", "");
    }

    public String getRoverUser() {
        return getStr("roveruser", "");
    }

    /**
     * Defaults to 10000 rather than 0; the (long) cast truncates any fraction, so "2500.7" gives
     * 2500.
     */
    public long getRtkTimeout() {
        return (long) getNum("rtktimeout", 10000);
    }

    public String getSerialNumber() {
        return getStr("serialnumber", "");
    }

    /**
     * Pairs with setStartPoint on "startpoint": the int is written as text and truncated back to
     * an int here.
     */
    public int getStartPoint() {
        return (int) getNum("startpoint", 0);
    }

    /**
     * Defaults to "0", the value Entity.token starts with; setToken writes the same key.
     */
    public String getToken() {
        return getStr("token", "0");
    }

    /**
     * Reads the "type" key; this class never reads or writes the static Entity.type.
     */
    public int getType() {
        return (int) getNum("type", 0);
    }

    public String getTypeName() {
        return getStr("typename", "");
    }

    /**
     * The key is "value_" followed by the decimal id, so id 7 uses "value_7" and id -1 uses
     * "value_-1"; setValue builds the same key, giving every int id its own flag.
     */
    public boolean getValue(int id) {
        return getBool("value_" + id, false);
    }

    /**
     * Pairs with setWorkSpaceZoom; the value comes back as a full double without narrowing.
     */
    public double getWorkSpaceZoom() {
        return getNum("workspacezoom", 0);
    }

    /** Per-edge zoom; nothing stores one, so callers fall back to the uniform zoom. */
    public int[] getWorkSpaceZoom2() {
        return null;
    }

    /** Per-edge zoom; nothing stores one, so callers fall back to the uniform zoom. */
    public Map<Integer, int[]> getZoomOsIndex() {
        return null;
    }

    /** Per-edge zoom; nothing stores one, so callers fall back to the uniform zoom. */
    public int[] getZoomWsIndex() {
        return null;
    }

    /**
     * The AB-line values come back as the exact text stored, so "1.0" and "1" stay different
     * strings when compared with equals.
     */
    public String get_AB_LINE_ABT_type() {
        return getStr("ab_line_abt_type", "0");
    }

    public String get_AB_LINE_AUTO_EN() {
        return getStr("ab_line_auto_en", "0");
    }

    public String get_AB_LINE_FD_DIST() {
        return getStr("ab_line_fd_dist", "0");
    }

    public String get_AB_LINE_SPEED() {
        return getStr("ab_line_speed", "0");
    }

    public String get_AB_LINE_TYPE() {
        return getStr("ab_line_type", "0");
    }

    /**
     * Drone parameters are returned as the text stored, with no numeric normalization: "0.50"
     * stays "0.50", so compare them by parsed value, not by string equality.
     */
    public String get_ACCEL_Z_P() {
        return getStr("accel_z_p", "0");
    }

    public String get_ACRO_YAW_P() {
        return getStr("acro_yaw_p", "0");
    }

    public String get_AHRS_ORIENTATION() {
        return getStr("ahrs_orientation", "0");
    }

    public String get_ANGLE_MAX() {
        return getStr("angle_max", "0");
    }

    public String get_AREAPOINT_TOTAL() {
        return getStr("areapoint_total", "0");
    }

    public String get_ATC_ACCEL_Y_MAX() {
        return getStr("atc_accel_y_max", "0");
    }

    public String get_AUTO_TAKEOFF_ALT() {
        return getStr("auto_takeoff_alt", "0");
    }

    public String get_AUTO_TERRAIN_ALT() {
        return getStr("auto_terrain_alt", "0");
    }

    public String get_AVOI_AUTODIS() {
        return getStr("avoi_autodis", "0");
    }

    public String get_AVOI_AUTORUN() {
        return getStr("avoi_autorun", "0");
    }

    public String get_AVOI_STOP_DIS() {
        return getStr("avoi_stop_dis", "0");
    }

    public String get_AVOI_TYPE() {
        return getStr("avoi_type", "0");
    }

    public String get_BATTERY_NUMBER() {
        return getStr("battery_number", "0");
    }

    public String get_BATT_CELLNUM() {
        return getStr("batt_cellnum", "0");
    }

    public String get_BATT_VOLT_MULT() {
        return getStr("batt_volt_mult", "0");
    }

    /**
     * Defaults to empty text, unlike the "0" of the parameters around it.
     */
    public String get_CIRCLE_CORNER() {
        return getStr("circle_corner", "");
    }

    public String get_COMPASS_YAWC() {
        return getStr("compass_yawc", "0");
    }

    public String get_CONNECTTYPE() {
        return getStr("connecttype", "0");
    }

    public String get_CONTROL_SENSITIVITY() {
        return getStr("control_sensitivity", "0");
    }

    public String get_COPTER_TYPE() {
        return getStr("copter_type", "0");
    }

    /**
     * A numeric setting: set_DATA_UNIT writes the int's text and this casts the parsed double
     * back, so a stored "1.0" still reads as 1.
     */
    public int get_DATA_UNIT() {
        return (int) getNum("data_unit", 0);
    }

    public String get_EXPORT_AND_IMPORT() {
        return getStr("export_and_import", "0");
    }

    public String get_FENCE_ACTION() {
        return getStr("fence_action", "0");
    }

    /**
     * Same key as getRegionLimitedAble, but this one returns the text, e.g. "1" where that one
     * returns true.
     */
    public String get_FENCE_ENABLE() {
        return getStr("fence_enable", "0");
    }

    /**
     * Returns the same text as getRegionLimitedRadius, which reads the same key with the same
     * default.
     */
    public String get_FENCE_RADIUS() {
        return getStr("fence_radius", "0");
    }

    public String get_FILE_CHECK() {
        return getStr("file_check", "0");
    }

    public String get_FLIGHT_DISTANCE() {
        return getStr("flight_distance", "0");
    }

    public String get_FLOWMETER_CHECK() {
        return getStr("flowmeter_check", "0");
    }

    public String get_FLOW_PULSE() {
        return getStr("flow_pulse", "0");
    }

    public String get_FLOW_SPE_MAX() {
        return getStr("flow_spe_max", "0");
    }

    public String get_FLOW_SPE_MIN() {
        return getStr("flow_spe_min", "0");
    }

    /**
     * The FLTMODE values and the MODE values live under separate keys, so set_FLTMODE1 does not
     * change what get_MODE1 returns.
     */
    public String get_FLTMODE1() {
        return getStr("fltmode1", "0");
    }

    public String get_FLTMODE4() {
        return getStr("fltmode4", "0");
    }

    public String get_FLTMODE6() {
        return getStr("fltmode6", "0");
    }

    public String get_FRAME() {
        return getStr("frame", "0");
    }

    public String get_FS_BATT_CAP() {
        return getStr("fs_batt_cap", "0");
    }

    public String get_FS_BATT_ENABLE() {
        return getStr("fs_batt_enable", "0");
    }

    public String get_FS_BATT_LAND_CAP() {
        return getStr("fs_batt_land_cap", "0");
    }

    public String get_FS_BATT_LAND_V() {
        return getStr("fs_batt_land_v", "0");
    }

    public String get_FS_BATT_VOLTAGE() {
        return getStr("fs_batt_voltage", "0");
    }

    public String get_FS_GCS_ENABLE() {
        return getStr("fs_gcs_enable", "0");
    }

    public String get_FS_GCS_TIMEOUT() {
        return getStr("fs_gcs_timeout", "0");
    }

    public String get_FS_LEVEL_ENABLE() {
        return getStr("fs_level_enable", "0");
    }

    public String get_FS_THR_ENABLE() {
        return getStr("fs_thr_enable", "0");
    }

    public String get_GOOGLE_ADDRESS() {
        return getStr("google_address", "0");
    }

    public String get_GPS_X() {
        return getStr("gps_x", "0");
    }

    public String get_GPS_Y() {
        return getStr("gps_y", "0");
    }

    public String get_GPS_YAW_OFF() {
        return getStr("gps_yaw_off", "0");
    }

    /**
     * A float read back from the text set_HISTORY_FLOW stored; text that does not parse gives 0.
     */
    public float get_HISTORY_FLOW() {
        return (float) getNum("history_flow", 0);
    }

    public float get_HISTORY_FLOW_MU() {
        return (float) getNum("history_flow_mu", 0);
    }

    /**
     * Pairs with set_HISTORY_FLOW_TIME; a fractional stored text is truncated toward zero.
     */
    public int get_HISTORY_FLOW_TIME() {
        return (int) getNum("history_flow_time", 0);
    }

    public String get_INS_X() {
        return getStr("ins_x", "0");
    }

    public String get_INS_Y() {
        return getStr("ins_y", "0");
    }

    /**
     * set_IS_OPEN stores "true" or "false"; get_IS_OPEN_FOLLOW, by contrast, returns raw text with
     * default "0".
     */
    public boolean get_IS_OPEN() {
        return getBool("is_open", false);
    }

    /**
     * Raw text, not a boolean: a stored "1" comes back as "1", not as true.
     */
    public String get_IS_OPEN_FOLLOW() {
        return getStr("is_open_follow", "0");
    }

    public boolean get_IS_OPEN_fly() {
        return getBool("is_open_fly", false);
    }

    public String get_LEVEL_FIAL() {
        return getStr("level_fial", "0");
    }

    public String get_MANUAL_AVOID_EN() {
        return getStr("manual_avoid_en", "0");
    }

    /**
     * Pairs with set_MAP on the "map" key; an absent value gives 0.
     */
    public int get_MAP() {
        return (int) getNum("map", 0);
    }

    /**
     * Pairs with set_MODE1 on "mode1", separate from the "fltmode1" key.
     */
    public String get_MODE1() {
        return getStr("mode1", "0");
    }

    public String get_MODE4() {
        return getStr("mode4", "0");
    }

    public String get_MODE6() {
        return getStr("mode6", "0");
    }

    public String get_MODECHOOSE() {
        return getStr("modechoose", "0");
    }

    public String get_MOT_SPIN_ARMED() {
        return getStr("mot_spin_armed", "0");
    }

    /**
     * Pairs with set_NUMBER_OF_OBSTACALS; the int is written as text and cast back here.
     */
    public int get_NUMBER_OF_OBSTACALS() {
        return (int) getNum("number_of_obstacals", 0);
    }

    /**
     * Pairs with set_OBS_AREA; the float text is parsed as a double and narrowed.
     */
    public float get_OBS_AREA() {
        return (float) getNum("obs_area", 0);
    }

    public String get_PILOT_ACCEL_Z() {
        return getStr("pilot_accel_z", "0");
    }

    public String get_PILOT_VELZ_MAX() {
        return getStr("pilot_velz_max", "0");
    }

    /**
     * Read as a number although set_RALLY_TOTAL takes a String: a stored "3" gives 3.0f, and text
     * that Double.parseDouble rejects, such as "3 pts", gives the default 0.
     */
    public float get_RALLY_TOTAL() {
        return (float) getNum("rally_total", 0);
    }

    public String get_RATE_PIT_D() {
        return getStr("rate_pit_d", "0");
    }

    public String get_RATE_PIT_P() {
        return getStr("rate_pit_p", "0");
    }

    public String get_RATE_RLL_D() {
        return getStr("rate_rll_d", "0");
    }

    public String get_RATE_RLL_P() {
        return getStr("rate_rll_p", "0");
    }

    public String get_RC_FEEL_RP() {
        return getStr("rc_feel_rp", "0");
    }

    public String get_RNGFND_FF_KP_P() {
        return getStr("rngfnd_ff_kp_p", "0");
    }

    public String get_RNGFND_KP_P() {
        return getStr("rngfnd_kp_p", "0");
    }

    public String get_RNGFND_TERRAIN() {
        return getStr("rngfnd_terrain", "0");
    }

    public String get_RNGFND_TYPE() {
        return getStr("rngfnd_type", "0");
    }

    public String get_RTK_X() {
        return getStr("rtk_x", "0");
    }

    public String get_RTK_Y() {
        return getStr("rtk_y", "0");
    }

    public String get_RTL_CLIMB_MIN() {
        return getStr("rtl_climb_min", "0");
    }

    public String get_RTL_OR_BREAK() {
        return getStr("rtl_or_break", "0");
    }

    public String get_SPEECH_BROAD() {
        return getStr("speech_broad", "0");
    }

    /**
     * Pairs with set_SPEED_PLANNING; the float is stored as text and narrowed back from the parsed
     * double.
     */
    public float get_SPEED_PLANNING() {
        return (float) getNum("speed_planning", 0);
    }

    public String get_SPRAY_FLOW_MU() {
        return getStr("spray_flow_mu", "0");
    }

    /**
     * Pairs with set_SPRAY_PAINTING on "spray_painting", with 0 when absent or unparsable.
     */
    public float get_SPRAY_PAINTING() {
        return (float) getNum("spray_painting", 0);
    }

    public String get_SPRAY_PERCENT() {
        return getStr("spray_percent", "0");
    }

    public String get_SPRAY_RATE_MAX() {
        return getStr("spray_rate_max", "0");
    }

    public String get_SPRAY_RATE_MIN() {
        return getStr("spray_rate_min", "0");
    }

    public String get_SPRAY_SPEED_EN() {
        return getStr("spray_speed_en", "0");
    }

    public String get_SPRAY_SPEED_MAX() {
        return getStr("spray_speed_max", "0");
    }

    public String get_SPRAY_SPEED_MIN() {
        return getStr("spray_speed_min", "0");
    }

    public String get_SPRAY_SPEED_TYPE() {
        return getStr("spray_speed_type", "0");
    }

    public String get_SPRAY_SPRA_OFF() {
        return getStr("spray_spra_off", "0");
    }

    public String get_SPRAY_SPRA_PER() {
        return getStr("spray_spra_per", "0");
    }

    public String get_SPRAY_TURN_MAX() {
        return getStr("spray_turn_max", "0");
    }

    public String get_SPRAY_TWO_PUMP() {
        return getStr("spray_two_pump", "0");
    }

    public String get_SPRAY_WRAP_EN() {
        return getStr("spray_wrap_en", "0");
    }

    public String get_SPRY_I() {
        return getStr("spry_i", "0");
    }

    public String get_SPRY_P() {
        return getStr("spry_p", "0");
    }

    /**
     * Defaults to 1, not 0, so an absent value reads as 1 while a stored 0 reads as 0.
     */
    public int get_SWEEP_TIMES() {
        return (int) getNum("sweep_times", 1);
    }

    public String get_SWITCH_ADD_BREAK() {
        return getStr("switch_add_break", "0");
    }

    /**
     * Defaults to 5; set_speakTimes writes this same "speaktimes" key.
     */
    public int get_SpeakTimes() {
        return (int) getNum("speaktimes", 5);
    }

    public String get_TOTAL_RUN_TIME_S() {
        return getStr("total_run_time_s", "0");
    }

    public String get_VELZ_DOWN_MAX() {
        return getStr("velz_down_max", "0");
    }

    public String get_VEL_XY_P() {
        return getStr("vel_xy_p", "0");
    }

    /**
     * Pairs with set_VideoViewValue; the int is stored as text and cast back here.
     */
    public int get_VideoViewValue() {
        return (int) getNum("videoviewvalue", 0);
    }

    public String get_WPNAV_ACCEL() {
        return getStr("wpnav_accel", "0");
    }

    public String get_WPNAV_ACCEL_Z() {
        return getStr("wpnav_accel_z", "0");
    }

    public String get_WPNAV_LOIT_BRAK() {
        return getStr("wpnav_loit_brak", "0");
    }

    public String get_WPNAV_LOIT_MAXA() {
        return getStr("wpnav_loit_maxa", "0");
    }

    public String get_WPNAV_LOIT_SPEED() {
        return getStr("wpnav_loit_speed", "0");
    }

    public String get_WPNAV_RTL_SPEED() {
        return getStr("wpnav_rtl_speed", "0");
    }

    public String get_WP_YAW_BEHAVIOR() {
        return getStr("wp_yaw_behavior", "0");
    }

    /**
     * An int with default 0, read from text that this class never writes.
     */
    public int get_languageValue() {
        return (int) getNum("languagevalue", 0);
    }

    /**
     * Pairs with set_radar_sensitivity; a stored "3" gives 3.
     */
    public int get_radar_sensitivity() {
        return (int) getNum("radar_sensitivity", 0);
    }

    /**
     * Pairs with set_select_device; an absent value gives 0.
     */
    public int get_select_device() {
        return (int) getNum("select_device", 0);
    }

    /**
     * String setters store the text unchanged and validate nothing, so non-numeric text written
     * under a key that a numeric getter reads makes that getter fall back to its default.
     */
    public void setAP_AreaCheck_LFZVER(String value) {
        putStr("ap_areacheck_lfzver", value);
    }

    public void setAP_AreaCheck_NFZFVER(String value) {
        putStr("ap_areacheck_nfzfver", value);
    }

    public void setAP_AreaCheck_NFZTVER(String value) {
        putStr("ap_areacheck_nfztver", value);
    }

    public void setAREACHK_ENABLE(String value) {
        putStr("areachk_enable", value);
    }

    /**
     * String.valueOf(float) writes text such as "1.5" or "1.0E-4", both of which getNum parses
     * back.
     */
    public void setActualUseDrug(float value) {
        putStr("actualusedrug", String.valueOf(value));
    }

    public void setAllowArm(String value) {
        putStr("allowarm", value);
    }

    /**
     * Writes "appsecret", the key getQxAppSecret reads.
     */
    public void setAppSecret(String value) {
        putStr("appsecret", value);
    }

    public void setBSDName(String value) {
        putStr("bsdname", value);
    }

    public void setBSDPassword(String value) {
        putStr("bsdpassword", value);
    }

    /**
     * Overwrites any earlier address; a null value makes SharedPreferences drop the key, so
     * getBluetoothDeviceAddress then returns its default.
     */
    public void setBluetoothDeviceAddress(String value) {
        putStr("bluetoothdeviceaddress", value);
    }

    /**
     * Writing -1 makes getBreakIndex return -1.0f, the same as when nothing was written.
     */
    public void setBreakIndex(float value) {
        putStr("breakindex", String.valueOf(value));
    }

    public void setCLOUD_CTRL_TYPE(String value) {
        putStr("cloud_ctrl_type", value);
    }

    /**
     * Stores the int's decimal text, e.g. "2", which getCoordType parses and casts back.
     */
    public void setCoordType(int value) {
        putStr("coordtype", String.valueOf(value));
    }

    /**
     * Stores the long's decimal text; values above 2^53 lose their lowest digits when
     * getDownloadId reads them back through a double.
     */
    public void setDownlondId(long value) {
        putStr("downloadid", String.valueOf(value));
    }

    public void setFirmwareVersion(String value) {
        putStr("firmwareversion", value);
    }

    /**
     * One of three separate ICCID keys; writing one part leaves the other two unchanged.
     */
    public void setGPRS_ICCIDH(String value) {
        putStr("gprs_iccidh", value);
    }

    public void setGPRS_ICCIDL(String value) {
        putStr("gprs_iccidl", value);
    }

    public void setGPRS_ICCIDM(String value) {
        putStr("gprs_iccidm", value);
    }

    public void setGPRS_QXACTTIME(String value) {
        putStr("gprs_qxacttime", value);
    }

    public void setGPRS_VER(String value) {
        putStr("gprs_ver", value);
    }

    public void setGPRS_VERLOAD(String value) {
        putStr("gprs_verload", value);
    }

    /**
     * Writes "true" or "false", the forms getBool recognizes before trying a number.
     */
    public void setInsertSQLite(boolean value) {
        putStr("insertsqlite", String.valueOf(value));
    }

    /**
     * Stores "true" or "false" under "ismanual".
     */
    public void setIsManual(boolean value) {
        putStr("ismanual", String.valueOf(value));
    }

    /**
     * Pairs with getIsReverse on "isreverse".
     */
    public void setIsReverse(boolean value) {
        putStr("isreverse", String.valueOf(value));
    }

    /**
     * Both keys go into one editor, so a single apply writes them together and a reader never sees
     * the new name with the old password.
     */
    public void setLoginInfo(String name, String password) {
        prefs.edit().putString("login_name", name).putString("login_password", password).apply();
    }

    public void setMyDeviceID(String value) {
        putStr("mydeviceid", value);
    }

    public void setMyDeviceType(String value) {
        putStr("mydevicetype", value);
    }

    /**
     * Stores the int's text; getObstacleMethod reads it back as the same int.
     */
    public void setObstacleMethod(int value) {
        putStr("obstaclemethod", String.valueOf(value));
    }

    /**
     * Double.toString text, e.g. 18.5 gives "18.5" and 1e8 gives "1.0E8"; getObstacleZoom parses
     * either form.
     */
    public void setObstacleZoom(double value) {
        putStr("obstaclezoom", String.valueOf(value));
    }

    public void setPLOT_AREA(String value) {
        putStr("plot_area", value);
    }

    public void setQxAppkey(String value) {
        putStr("qxappkey", value);
    }

    /**
     * Takes text rather than a boolean and writes "fence_enable": storing "1" makes
     * getRegionLimitedAble true, storing "yes" makes it fall back to false.
     */
    public void setRegionLimitedAble(String value) {
        putStr("fence_enable", value);
    }

    public void setRoverID(String value) {
        putStr("roverid", value);
    }

    public void setRoverIP(String value) {
        putStr("roverip", value);
    }

    public void setRoverNode(String value) {
        putStr("rovernode", value);
    }

    public void setRoverPass(String value) {
        putStr("roverpass", value);
    }

    public void setRoverPort(String value) {
        putStr("roverport", value);
    }

    public void setRoverUser(String value) {
        putStr("roveruser", value);
    }

    public void setSerialNumber(String value) {
        putStr("serialnumber", value);
    }

    /**
     * Writes the key getToken reads; this does not change the static Entity.token.
     */
    public void setToken(String value) {
        putStr("token", value);
    }

    /**
     * Writes "type", read back by getType as an int.
     */
    public void setType(int value) {
        putStr("type", String.valueOf(value));
    }

    public void setTypeName(String value) {
        putStr("typename", value);
    }

    /**
     * Stores the int's text under "startpoint".
     */
    public void setStartPoint(int value) {
        putStr("startpoint", String.valueOf(value));
    }

    /**
     * String.valueOf(boolean) gives "true" or "false", the forms getBool reads first, under the
     * same "value_" + id key that getValue builds.
     */
    public void setValue(int id, boolean value) {
        putStr("value_" + id, String.valueOf(value));
    }

    /**
     * Pairs with getWorkSpaceZoom; the double is stored as Double.toString text.
     */
    public void setWorkSpaceZoom(double value) {
        putStr("workspacezoom", String.valueOf(value));
    }

    /**
     * Raw text under "ab_line_abt_a", stored without validation like the other AB-line setters.
     */
    public void set_AB_LINE_ABT_A(String value) {
        putStr("ab_line_abt_a", value);
    }

    public void set_AB_LINE_ABT_B(String value) {
        putStr("ab_line_abt_b", value);
    }

    public void set_AB_LINE_ABT_type(String value) {
        putStr("ab_line_abt_type", value);
    }

    public void set_AB_LINE_AUTO_EN(String value) {
        putStr("ab_line_auto_en", value);
    }

    public void set_AB_LINE_AWA(String value) {
        putStr("ab_line_awa", value);
    }

    public void set_AB_LINE_AWS(String value) {
        putStr("ab_line_aws", value);
    }

    public void set_AB_LINE_FD_DIST(String value) {
        putStr("ab_line_fd_dist", value);
    }

    public void set_AB_LINE_SPEED(String value) {
        putStr("ab_line_speed", value);
    }

    public void set_AB_LINE_TYPE(String value) {
        putStr("ab_line_type", value);
    }

    public void set_ACCEL_Z_P(String value) {
        putStr("accel_z_p", value);
    }

    public void set_ACRO_YAW_P(String value) {
        putStr("acro_yaw_p", value);
    }

    public void set_AHRS_ORIENTATION(String value) {
        putStr("ahrs_orientation", value);
    }

    public void set_ANGLE_MAX(String value) {
        putStr("angle_max", value);
    }

    public void set_AREAPOINT_TOTAL(String value) {
        putStr("areapoint_total", value);
    }

    public void set_ATC_ACCEL_Y_MAX(String value) {
        putStr("atc_accel_y_max", value);
    }

    public void set_AUTO_TAKEOFF_ALT(String value) {
        putStr("auto_takeoff_alt", value);
    }

    public void set_AUTO_TERRAIN_ALT(String value) {
        putStr("auto_terrain_alt", value);
    }

    public void set_AVOI_AUTODIS(String value) {
        putStr("avoi_autodis", value);
    }

    public void set_AVOI_AUTORUN(String value) {
        putStr("avoi_autorun", value);
    }

    public void set_AVOI_STOP_DIS(String value) {
        putStr("avoi_stop_dis", value);
    }

    public void set_AVOI_TYPE(String value) {
        putStr("avoi_type", value);
    }

    public void set_BATTERY_NUMBER(String value) {
        putStr("battery_number", value);
    }

    public void set_BATT_CELLNUM(String value) {
        putStr("batt_cellnum", value);
    }

    public void set_BATT_VOLT_MULT(String value) {
        putStr("batt_volt_mult", value);
    }

    public void set_CIRCLE_CORNER(String value) {
        putStr("circle_corner", value);
    }

    public void set_COMPASS_YAWC(String value) {
        putStr("compass_yawc", value);
    }

    public void set_CONNECTTYPE(String value) {
        putStr("connecttype", value);
    }

    public void set_CONTROL_SENSITIVITY(String value) {
        putStr("control_sensitivity", value);
    }

    public void set_COPTER_TYPE(String value) {
        putStr("copter_type", value);
    }

    /**
     * Stores "true" or "false" under "crash_file_state".
     */
    public void set_CRASH_FILE_STATE(boolean value) {
        putStr("crash_file_state", String.valueOf(value));
    }

    /**
     * Stores the int's text, which get_DATA_UNIT parses and casts back.
     */
    public void set_DATA_UNIT(int value) {
        putStr("data_unit", String.valueOf(value));
    }

    public void set_EKF_USEGPSALT(String value) {
        putStr("ekf_usegpsalt", value);
    }

    public void set_EXPORT_AND_IMPORT(String value) {
        putStr("export_and_import", value);
    }

    public void set_FENCE_ACTION(String value) {
        putStr("fence_action", value);
    }

    /**
     * Writes "fence_alt_max", the key getRegionLimitedHeight reads.
     */
    public void set_FENCE_ALT_MAX(String value) {
        putStr("fence_alt_max", value);
    }

    /**
     * Also changes what getRegionLimitedRadius returns, since both read this key.
     */
    public void set_FENCE_RADIUS(String value) {
        putStr("fence_radius", value);
    }

    /**
     * Writes "fence_type", the key getRegionLimitedType reads.
     */
    public void set_FENCE_TYPE(String value) {
        putStr("fence_type", value);
    }

    public void set_FILE_CHECK(String value) {
        putStr("file_check", value);
    }

    public void set_FIRST_DATA_ACCEPTANCE(boolean value) {
        putStr("first_data_acceptance", String.valueOf(value));
    }

    public void set_FLIGHT_DISTANCE(String value) {
        putStr("flight_distance", value);
    }

    public void set_FLOWMETER_CHECK(String value) {
        putStr("flowmeter_check", value);
    }

    public void set_FLOW_PULSE(String value) {
        putStr("flow_pulse", value);
    }

    public void set_FLOW_SPE_MAX(String value) {
        putStr("flow_spe_max", value);
    }

    public void set_FLOW_SPE_MIN(String value) {
        putStr("flow_spe_min", value);
    }

    /**
     * Writes "fltmode1" only; the "mode1" key of set_MODE1 is separate.
     */
    public void set_FLTMODE1(String value) {
        putStr("fltmode1", value);
    }

    public void set_FLTMODE2(String value) {
        putStr("fltmode2", value);
    }

    public void set_FLTMODE3(String value) {
        putStr("fltmode3", value);
    }

    public void set_FLTMODE4(String value) {
        putStr("fltmode4", value);
    }

    public void set_FLTMODE5(String value) {
        putStr("fltmode5", value);
    }

    public void set_FLTMODE6(String value) {
        putStr("fltmode6", value);
    }

    public void set_FRAME(String value) {
        putStr("frame", value);
    }

    public void set_FS_BATT_CAP(String value) {
        putStr("fs_batt_cap", value);
    }

    public void set_FS_BATT_ENABLE(String value) {
        putStr("fs_batt_enable", value);
    }

    public void set_FS_BATT_LAND_CAP(String value) {
        putStr("fs_batt_land_cap", value);
    }

    public void set_FS_BATT_LAND_V(String value) {
        putStr("fs_batt_land_v", value);
    }

    public void set_FS_BATT_VOLTAGE(String value) {
        putStr("fs_batt_voltage", value);
    }

    public void set_FS_GCS_ENABLE(String value) {
        putStr("fs_gcs_enable", value);
    }

    public void set_FS_GCS_TIMEOUT(String value) {
        putStr("fs_gcs_timeout", value);
    }

    public void set_FS_LEVEL_ENABLE(String value) {
        putStr("fs_level_enable", value);
    }

    public void set_FS_THR_ENABLE(String value) {
        putStr("fs_thr_enable", value);
    }

    public void set_FS_THR_VALUE(String value) {
        putStr("fs_thr_value", value);
    }

    public void set_GPS_X(String value) {
        putStr("gps_x", value);
    }

    public void set_GPS_Y(String value) {
        putStr("gps_y", value);
    }

    public void set_GPS_YAW_OFF(String value) {
        putStr("gps_yaw_off", value);
    }

    /**
     * Stores the float's text, which get_HISTORY_FLOW parses back.
     */
    public void set_HISTORY_FLOW(float value) {
        putStr("history_flow", String.valueOf(value));
    }

    public void set_HISTORY_FLOW_MU(float value) {
        putStr("history_flow_mu", String.valueOf(value));
    }

    /**
     * Stores the int's text under "history_flow_time".
     */
    public void set_HISTORY_FLOW_TIME(int value) {
        putStr("history_flow_time", String.valueOf(value));
    }

    public void set_INS_X(String value) {
        putStr("ins_x", value);
    }

    public void set_INS_Y(String value) {
        putStr("ins_y", value);
    }

    /**
     * Stores "true" or "false", which get_IS_OPEN reads without the number parse.
     */
    public void set_IS_OPEN(boolean value) {
        putStr("is_open", String.valueOf(value));
    }

    public void set_IS_OPEN_FOLLOW(String value) {
        putStr("is_open_follow", value);
    }

    public void set_IS_OPEN_fly(boolean value) {
        putStr("is_open_fly", String.valueOf(value));
    }

    public void set_LEVEL_FIAL(String value) {
        putStr("level_fial", value);
    }

    public void set_MANUAL_AVOID_EN(String value) {
        putStr("manual_avoid_en", value);
    }

    /**
     * Writes "map", the key get_MAP reads.
     */
    public void set_MAP(int value) {
        putStr("map", String.valueOf(value));
    }

    public void set_MAPtype(int value) {
        putStr("maptype", String.valueOf(value));
    }

    /**
     * Writes "mode1", the key get_MODE1 reads.
     */
    public void set_MODE1(String value) {
        putStr("mode1", value);
    }

    public void set_MODE2(String value) {
        putStr("mode2", value);
    }

    public void set_MODE3(String value) {
        putStr("mode3", value);
    }

    public void set_MODE4(String value) {
        putStr("mode4", value);
    }

    public void set_MODE5(String value) {
        putStr("mode5", value);
    }

    public void set_MODE6(String value) {
        putStr("mode6", value);
    }

    public void set_MODECHOOSE(String value) {
        putStr("modechoose", value);
    }

    public void set_MOTO_IDLE(String value) {
        putStr("moto_idle", value);
    }

    public void set_MOT_SPIN_ARMED(String value) {
        putStr("mot_spin_armed", value);
    }

    /**
     * Stores the int's text, cast back by get_NUMBER_OF_OBSTACALS.
     */
    public void set_NUMBER_OF_OBSTACALS(int value) {
        putStr("number_of_obstacals", String.valueOf(value));
    }

    /**
     * Stores the float's text, narrowed back by get_OBS_AREA.
     */
    public void set_OBS_AREA(float value) {
        putStr("obs_area", String.valueOf(value));
    }

    public void set_PILOT_ACCEL_Z(String value) {
        putStr("pilot_accel_z", value);
    }

    public void set_PILOT_VELZ_MAX(String value) {
        putStr("pilot_velz_max", value);
    }

    /**
     * Stores text only; get_RALLY_TOTAL parses it as a number, so only numeric text reads back as
     * anything other than 0.
     */
    public void set_RALLY_TOTAL(String value) {
        putStr("rally_total", value);
    }

    public void set_RATE_PIT_D(String value) {
        putStr("rate_pit_d", value);
    }

    public void set_RATE_PIT_P(String value) {
        putStr("rate_pit_p", value);
    }

    public void set_RATE_RLL_D(String value) {
        putStr("rate_rll_d", value);
    }

    public void set_RATE_RLL_P(String value) {
        putStr("rate_rll_p", value);
    }

    public void set_RC_FEEL_RP(String value) {
        putStr("rc_feel_rp", value);
    }

    public void set_RNGFND_FF_KP_P(String value) {
        putStr("rngfnd_ff_kp_p", value);
    }

    public void set_RNGFND_KP_P(String value) {
        putStr("rngfnd_kp_p", value);
    }

    public void set_RNGFND_TERRAIN(String value) {
        putStr("rngfnd_terrain", value);
    }

    public void set_RNGFND_TYPE(String value) {
        putStr("rngfnd_type", value);
    }

    public void set_RTK_X(String value) {
        putStr("rtk_x", value);
    }

    public void set_RTK_Y(String value) {
        putStr("rtk_y", value);
    }

    public void set_RTL_CLIMB_MIN(String value) {
        putStr("rtl_climb_min", value);
    }

    public void set_RTL_OR_BREAK(String value) {
        putStr("rtl_or_break", value);
    }

    public void set_SPEECH_BROAD(String value) {
        putStr("speech_broad", value);
    }

    /**
     * Stores the float's text under "speed_planning".
     */
    public void set_SPEED_PLANNING(float value) {
        putStr("speed_planning", String.valueOf(value));
    }

    public void set_SPRAY_FLOW_MU(String value) {
        putStr("spray_flow_mu", value);
    }

    /**
     * Stores the float's text under "spray_painting".
     */
    public void set_SPRAY_PAINTING(float value) {
        putStr("spray_painting", String.valueOf(value));
    }

    public void set_SPRAY_PERCENT(String value) {
        putStr("spray_percent", value);
    }

    public void set_SPRAY_RATE_MAX(String value) {
        putStr("spray_rate_max", value);
    }

    public void set_SPRAY_RATE_MIN(String value) {
        putStr("spray_rate_min", value);
    }

    public void set_SPRAY_SPEED_EN(String value) {
        putStr("spray_speed_en", value);
    }

    public void set_SPRAY_SPEED_MAX(String value) {
        putStr("spray_speed_max", value);
    }

    public void set_SPRAY_SPEED_MIN(String value) {
        putStr("spray_speed_min", value);
    }

    public void set_SPRAY_SPEED_TYPE(String value) {
        putStr("spray_speed_type", value);
    }

    public void set_SPRAY_SPRA_OFF(String value) {
        putStr("spray_spra_off", value);
    }

    public void set_SPRAY_SPRA_PER(String value) {
        putStr("spray_spra_per", value);
    }

    public void set_SPRAY_TURN_MAX(String value) {
        putStr("spray_turn_max", value);
    }

    public void set_SPRAY_TWO_PUMP(String value) {
        putStr("spray_two_pump", value);
    }

    public void set_SPRAY_WRAP_EN(String value) {
        putStr("spray_wrap_en", value);
    }

    public void set_SPRY_I(String value) {
        putStr("spry_i", value);
    }

    public void set_SPRY_P(String value) {
        putStr("spry_p", value);
    }

    /**
     * Storing 0 overrides the default of 1, so get_SWEEP_TIMES then returns 0.
     */
    public void set_SWEEP_TIMES(int value) {
        putStr("sweep_times", String.valueOf(value));
    }

    public void set_SWITCH_ADD_BREAK(String value) {
        putStr("switch_add_break", value);
    }

    public void set_THR_MID(String value) {
        putStr("thr_mid", value);
    }

    public void set_TOTAL_RUN_TIME_S(String value) {
        putStr("total_run_time_s", value);
    }

    public void set_VELZ_DOWN_MAX(String value) {
        putStr("velz_down_max", value);
    }

    public void set_VEL_XY_P(String value) {
        putStr("vel_xy_p", value);
    }

    /**
     * Stores the int's text under "videoviewvalue".
     */
    public void set_VideoViewValue(int value) {
        putStr("videoviewvalue", String.valueOf(value));
    }

    public void set_WPNAV_ACCEL(String value) {
        putStr("wpnav_accel", value);
    }

    public void set_WPNAV_ACCEL_Z(String value) {
        putStr("wpnav_accel_z", value);
    }

    public void set_WPNAV_LOIT_BRAK(String value) {
        putStr("wpnav_loit_brak", value);
    }

    public void set_WPNAV_LOIT_MAXA(String value) {
        putStr("wpnav_loit_maxa", value);
    }

    public void set_WPNAV_LOIT_SPEED(String value) {
        putStr("wpnav_loit_speed", value);
    }

    public void set_WPNAV_RTL_SPEED(String value) {
        putStr("wpnav_rtl_speed", value);
    }

    public void set_WP_YAW_BEHAVIOR(String value) {
        putStr("wp_yaw_behavior", value);
    }

    /**
     * Stores the int's text under "radar_sensitivity".
     */
    public void set_radar_sensitivity(int value) {
        putStr("radar_sensitivity", String.valueOf(value));
    }

    /**
     * Stores the int's text under "select_device".
     */
    public void set_select_device(int value) {
        putStr("select_device", String.valueOf(value));
    }

    /**
     * Same "speaktimes" key as get_SpeakTimes; writing 5 reads back the same as never writing.
     */
    public void set_speakTimes(int value) {
        putStr("speaktimes", String.valueOf(value));
    }
}
