/*
 * Blank checks, guards that throw IllegalArgumentException, a digits-only test and hex-string
 * parsing.
 */
package com.qx.wz.utils;

/**
 * String checks and hex conversion used across the SDK.
 */
public class StringUtil {

    public static boolean isBlank(String s) {
        // Whitespace-only counts as blank, so "  " is blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static void checkNotBlank(String s, String message) {
        if (isBlank(s)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static String requireNotBlank(String s, String message) {
        checkNotBlank(s, message);
        return s;
    }

    public static boolean isNumeric(String s) {
        if (isBlank(s)) {
            return false;
        }
        // Character.isDigit accepts Unicode digits too, while a sign or decimal point fails the
        // test: "-1" is not numeric.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Each string is one byte in hex, e.g. {"B5","62"}. */
    public static byte[] Strings2Bytes(String[] hex) {
        byte[] bytes = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            // Values above 7F wrap when cast: "B5" parses to 181 and is stored as -75. A non-hex
            // string throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex[i].trim(), 16);
        }
        return bytes;
    }
}
