/*
 * One check: true only for a non-null string that holds a non-whitespace character.
 */
package com.qx.wz.util.internal;

/**
 * String checks of the internal utilities.
 */
public class StringUtils {

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
