/*
 * Thin static wrappers over android.util.Log at debug, warn and error level.
 */
package com.selrevio.imagetransmission.log;

import android.util.Log;

/**
 * Log front of the image-transmission library; every line goes to android.util.Log under the
 * caller's tag.
 */
public class Logcat {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log never gets a null string.
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
