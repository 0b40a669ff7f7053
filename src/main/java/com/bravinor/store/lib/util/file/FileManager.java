/*
 * Holds the extensions of the files the app writes and makes time stamps from the device clock in
 * its default time zone. A new SimpleDateFormat per call avoids sharing that non-thread-safe
 * class, and Locale.US keeps the digits ASCII under any device language.
 */
package com.bravinor.store.lib.util.file;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File extensions and storage checks.
 */
public class FileManager {

    /** Waypoint / plot files. */
    public static final String TAG_WP = ".bywp";
    /** Parameter-set files. */
    public static final String TAG_PS = ".byps";
    /** RTK base-station files. */
    public static final String TAG_RTK_BASE = ".byrtk";

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Date and time for file names, e.g. 20261213_180100. */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** A compact time stamp put in front of names that are too short, e.g. 20261213180100. */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
