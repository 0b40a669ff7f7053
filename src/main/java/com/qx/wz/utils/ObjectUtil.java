/*
 * Null tests and guards. The guards throw NullPointerException carrying the given message, which
 * may itself be null.
 */
package com.qx.wz.utils;

/**
 * Null checks used across the SDK.
 */
public class ObjectUtil {

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean nonNull(Object o) {
        return o != null;
    }

    public static void checkNonNull(Object o) {
        checkNonNull(o, null);
    }

    public static void checkNonNull(Object o, String message) {
        if (o == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Returns its argument, so a check and an assignment fit in one expression.
     */
    public static <T> T requireNonNull(T o, String message) {
        checkNonNull(o, message);
        return o;
    }
}
