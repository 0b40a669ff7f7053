/*
 * Lists satellite systems; of(code) returns the constant at that index (0 GPS through 7 UnKnown)
 * and throws IllegalArgumentException outside 0 to 7.
 */
package com.meldara.communication;

enum SatelliteSystem {
    GPS,
    SBAS,
    GLONASS,
    GALILEO,
    GEO,
    BD2,
    QZSS,
    UnKnown;

    public static SatelliteSystem of(int code) {
        if ((code < 0) || (code >= SatelliteSystem.values().length)) {
            throw new IllegalArgumentException();
        } else {
            return SatelliteSystem.values()[code];
        }
    }
}
