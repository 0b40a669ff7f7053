package com.qx.wz.util.internal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting of the internal utilities.
 */
public class DateUtils {

    /** Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss" in local time. */
    public static String parseDateToYMD_HMS(long time) {
        // A new SimpleDateFormat is built per call because that class is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
