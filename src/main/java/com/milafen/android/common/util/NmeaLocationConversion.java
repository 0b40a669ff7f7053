/*
 * Turns an NMEA degree-minute number into decimal degrees.
 */
package com.milafen.android.common.util;

/**
 * Converts NMEA coordinates ([d]ddmm.mmmm) to decimal degrees.
 */
public class NmeaLocationConversion {

    public static double nmeaToDot(String nmea) {
        double value = Double.parseDouble(nmea.trim());
        // Example: "3150.7800" gives 31 degrees and 50.78 minutes, so 31 + 50.78/60 = 31.84633.
        int degrees = (int) (value / 100);
        return degrees + (value - degrees * 100) / 60.0;
    }
}
