/*
 * Logs POP failures as warnings under one tag.
 */
package com.milafen.android.common.util;


/**
 * Logs failed or cancelled POP calls.
 */
public class ErrorHandler {

    private static final String TAG = "POPError";

    public static void handleError(String message) {
        // Only logs; nothing is rethrown.
        Ulog.w(TAG, message);
    }

    public static void handleError(String message, Throwable error) {
        Ulog.w(TAG, message, error);
    }
}
