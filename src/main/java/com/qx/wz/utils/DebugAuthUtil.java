/*
 * Guards debug use by time limit: authThrowException asks isAuth about the given time and throws
 * if refused, but isAuth returns true for every input, so nothing throws.
 */
package com.qx.wz.utils;

public class DebugAuthUtil {
    public static boolean isAuth(long debugAuthLimitTime) {
        return true;
    }

    public static void authThrowException() {
        authThrowException(System.currentTimeMillis());
    }

    public static void authThrowException(long debugAuthLimitTime) {
        boolean isAuth = isAuth(debugAuthLimitTime);
        if (!isAuth) {
            throw new RuntimeException(
                    "debug no time left, please ask admin to use new debug jar");
        }
    }
}
