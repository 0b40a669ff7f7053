/*
 * Static helpers that never throw to the caller. Stack traces become text, an interrupted sleep
 * restores the interrupt flag, and phone facts fall back to an empty string.
 */
package com.qx.wz.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers of the SDK: exception text, sleeping, phone facts for the track record.
 */
public class WzUtils {

    public static String getExceptionMsg(Throwable e) {
        if (e == null) {
            return "";
        }
        // printStackTrace into a StringWriter yields the full trace, causes included, as one
        // string.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void sleepInMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets the caller see the interrupt, since the sleep
            // itself swallowed it; the sleep may end early.
            Thread.currentThread().interrupt();
        }
    }

    private static TelephonyManager tm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = tm(context);
            // A null manager or any exception from the telephony service yields an empty string.
            return tm == null ? "" : tm.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneType(Context context) {
        try {
            TelephonyManager tm = tm(context);
            // getPhoneType's int is returned as its decimal text, so callers get a digit string
            // rather than a name.
            return tm == null ? "" : String.valueOf(tm.getPhoneType());
        } catch (Exception e) {
            return "";
        }
    }

    /** The app asks for no location permission here, so no cell ids are read. */
    public static String getCellIdList(Context context) {
        return "";
    }
}
