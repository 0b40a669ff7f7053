/*
 * Satellite systems with indicator codes 0 to 5, which toInt returns.
 */
package com.meldara.communication.object;

public enum EnumSatelliteType {
    UNKNOWN(0),
    GPS(1),
    SBAS(2),
    GLONASS(3),
    BDS(4),
    GALILEO(5);

    private int indicator;

    EnumSatelliteType(int indicator) {
        this.indicator = indicator;
    }

    public int toInt() {
        return indicator;
    }
}
