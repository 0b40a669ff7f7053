// Stands in for the SDK's shaded logger (com.orhanobut:logger API, not served): android.util.Log plus added adapters.
package com.qx.wz.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {

    private static final String TAG = "QxLogger";
    private static final List<LogAdapter> sAdapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        sAdapters.add(adapter);
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        if (t != null) {
            text = text + " : " + Log.getStackTraceString(t);
        }
        // Every line always goes to logcat here, while orhanobut's Logger prints only through the
        // adapters that have been added.
        Log.println(priority, TAG, text);
        for (LogAdapter a : sAdapters) {
            a.log(priority, TAG, text);
        }
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }
}
