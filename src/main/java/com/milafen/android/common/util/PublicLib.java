/*
 * Collects package info and stack traces as plain strings.
 */
package com.milafen.android.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * App and exception facts for logs and the track record.
 */
public class PublicLib {

    public static String getThrowableMsg(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // The text is the full printStackTrace output, causes included.
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Any failure gives null, so the callers fall back to "" and 0.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = info(context);
        return pi == null ? "" : pi.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo pi = info(context);
        return pi == null ? 0 : pi.versionCode;
    }

    /** Needs a phone permission that the app does not ask for: left empty. */
    public static String getPhoneNum(Context context) {
        return "";
    }

    /** Needs a phone permission that the app does not ask for: left empty. */
    public static String getIMEI(Context context) {
        return "";
    }
}
