package com.qx.wz.util.internal;

import android.util.Log;

public class Ulog {
    /**
     * All methods are no-ops unless this is true, including errors.
     */
    public static boolean isDebug;

    /**
     * Logs under the fixed tag QX_SERVER.
     */
    public static void e(String msg) {
        if (isDebug) {
            Log.e("QX_SERVER", msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.e(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (isDebug) {
            Log.w(tag, tr);
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        if (isDebug) {
            Log.w(tag, message, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
}
