/*
 * Thin logcat wrapper in which every method logs under MAIN_TAG. Each turns any object into text
 * with String.valueOf, so a null message prints as "null" instead of throwing.
 */
package com.torbetra.util;

import android.util.Log;

/**
 * Log helper of the library: every line goes to logcat under one tag.
 */
public class L {
    /** Name of the library's folder on external storage, also the log tag. */
    public static final String MAIN_TAG = "Torbetra";

    public static String getTag() {
        return MAIN_TAG;
    }

    public static void i(Object msg) {
        Log.i(MAIN_TAG, String.valueOf(msg));
    }

    /** Same as i; used on the read/write paths of the link. */
    public static void ii(Object msg) {
        Log.i(MAIN_TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable is logged with its full stack trace, not only its message.
            Log.e(MAIN_TAG, Log.getStackTraceString((Throwable) msg));
        } else {
            Log.e(MAIN_TAG, String.valueOf(msg));
        }
    }
}
