/*
 * Reads and writes app settings in the default SharedPreferences of a Context. These include the
 * login credentials under USERNAME and PASSWORD, a check box state, an AB line distance and a
 * no-fly-zone data version. Numbers are stored as strings and parsed on read, and writers use
 * apply. prefs is public, so other code may read or edit the same store directly.
 */
package com.bravinor.store.lib.util.loginutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DroidPlannerPrefs {

	private static final boolean                 DEFAULT_GUIDED_MODE_ON_LONG_PRESS           = true;
	private static final boolean                 DEFAULT_TTS_CEILING_EXCEEDED       		 = true;

	/**
	 * Of these three keys, only the NFZF one is read in this class, by getApNfzfver.
	 */
	public static final String AP_AreaCheck_NFZFVER = "AREACHK_NFZFVER";	//飞行禁区版本
	public static final String AP_AreaCheck_LFZVER = "AREACHK_LFZVER"; //限飞区版本
	public static final String AP_AreaCheck_NFZTVER = "AREACHK_NFZTVER";	//禁飞时间段数据集版本


    private static final String                  DEFAULT_SPEECH_PERIOD = "0";
    private static final boolean                 DEFAULT_TTS_WARNING_LOST_SIGNAL       = true;
    private static final boolean                 DEFAULT_TTS_WARNING_LOW_SIGNAL       = false;
    private static final String                  DEFAULT_USB_BAUD_RATE = "57600";

    private static final boolean                 DEFAULT_MAX_VOLUME_ON_START       = false;
    private static final boolean                 DEFAULT_PERMANENT_NOTIFICATION       = true;
    private static final String                  DEFAULT_SCREEN_ORIENTATION = "0";
    private static final boolean                 DEFAULT_KEEP_SCREEN_ON      = false;
    private static final AutoPanMode             DEFAULT_AUTO_PAN_MODE                       = AutoPanMode.DISABLED;

    private static final boolean DEFAULT_PREF_UI_LANGUAGE = false;


    private final String ONE = "1";
    private final String ZERO = "0";
    private final String INSERT_SQLITE = "INSERT_SQLITE";


    private Context	context;

    /**
     * Public, so keys written elsewhere are visible here and edits made here are visible
     * elsewhere.
     */
    public SharedPreferences prefs;

    public DroidPlannerPrefs(Context context) {
        this.context = context;
        // Uses the app-wide default preferences file, so every instance sees the same values.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**set APP login information
     * if login successed,we need save login information.
     * @param username
     * @param password
     */
    public void setLoginInfo(String username,String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USERNAME", username);
        editor.putString("PASSWORD", password);

        // apply updates memory at once and writes to disk in the background, so a following
        // getLoginInfo already sees the new pair.
        editor.apply();
    }

    /**get String appinfo
     * @param key
     * @param flags
     */
    public String getString(String key, String flags) {
        // flags is the fallback value returned when the key is absent.
        return prefs.getString(key, flags);
    }

    public  String getPain() {
        // Stored as a string. Callers get "3.0" until a value is saved, and they must parse it
        // themselves.
        return prefs.getString("AB_LINE_FD_DIST", "3.0");
    }

    /**get APP login information
     * @return username[0] and password[1]
     */
    public String[] getLoginInfo() {
        String[] username = new String[2];
        // A slot is null when nothing was saved under its key, for example before setLoginInfo has
        // ever run.
        username[0] = prefs.getString("USERNAME", null);
        username[1] = prefs.getString("PASSWORD", null);
        return username;
    }

    /**get check box state
     * @return true if checked
     */
    public boolean getCheckBoxState() {
        return prefs.getBoolean("CHEX_BOX_CHEXED", false);
    }

    /**set check box state
     * @param checkState
     */
    public void setCheckBoxState(boolean checkState)
    {
        // Uses the same key as getCheckBoxState, so the spelling must stay identical in both.
        prefs.edit().putBoolean("CHEX_BOX_CHEXED", checkState).apply();
    }

    /**获取禁飞区版本信息
     * @return version, -1 if not stored
     */
    public double getApNfzfver()
    {
        // The version is saved as a string. A missing key yields -1.0, and a non-numeric value
        // makes parseDouble throw NumberFormatException.
        return Double.parseDouble(prefs.getString(DroidPlannerPrefs.AP_AreaCheck_NFZFVER, "-1"));
    }
    /**
     * @return true if live upload is enabled, false otherwise.
     */
    public boolean getLiveUploadEnabled() {
        // Always false; no preference is read.
        return false;
    }
}
