/*
 * Static facade for the track record. Version code, version name, package name and IMEI come from
 * PublicLib; operator, phone type and cell ids come from WzUtils.
 */
package com.qx.wz.track;

import android.content.Context;

import com.milafen.android.common.util.PublicLib;
import com.qx.wz.util.WzUtils;

/**
 * App and phone facts for the track record.
 */
public final class TrackUtils {

    public static int getVersionCode(Context context) {
        return PublicLib.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return PublicLib.getVersionName(context);
    }

    public static String getAppPackageName(Context context) {
        return PublicLib.getAppPackageName(context);
    }

    public static String getIMEI(Context context) {
        return PublicLib.getIMEI(context);
    }

    public static String getOperator(Context context) {
        return WzUtils.getOperator(context);
    }

    public static String getPhoneType(Context context) {
        return WzUtils.getPhoneType(context);
    }

    /**
     * Yields an empty string, as WzUtils.getCellIdList always does.
     */
    public static String getCellIdList(Context context) {
        return WzUtils.getCellIdList(context);
    }
}
