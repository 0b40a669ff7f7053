/*
 * Number formatting and parsing that give the same text on every device locale.
 */
package com.torbetra.util;

import java.util.Locale;

/**
 * Number text helpers that do not depend on the device's locale.
 */
public class CommonUtils2 {

    /** The number zero-padded to the given number of digits. */
    public static String toLocalizedString(int digits, int value) {
        // Locale.US keeps ASCII digits; digits 3 and value 7 give "007", and a wider value is
        // printed in full, not cut.
        return String.format(Locale.US, "%0" + digits + "d", value);
    }

    public static double toDouble(String s) {
        // Accepts a comma as the decimal separator, so " 1,5 " becomes 1.5; null or unparsable
        // text throws.
        return Double.parseDouble(s.trim().replace(',', '.'));
    }
}
