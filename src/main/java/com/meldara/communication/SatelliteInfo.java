/*
 * Describes one tracked satellite by system, PRN, elevation, azimuth, signal strength and Doppler;
 * copy and clone build a field-by-field copy.
 */
package com.meldara.communication;

import java.io.Serializable;

final class SatelliteInfo implements Serializable {

    /**
     * SatelliteSystem.of(0) returns the first constant, GPS, so every new instance starts as a GPS
     * satellite.
     */
    public SatelliteSystem system = SatelliteSystem.of(0);
    public int prn;
    public double elevation;
    public double azimuth;
    public double signalStrength;
    public double doppler;

    public SatelliteInfo copy() {
        SatelliteInfo info = new SatelliteInfo();
        info.system = this.system;
        info.prn = this.prn;
        info.elevation = this.elevation;
        info.azimuth = this.azimuth;
        info.signalStrength = this.signalStrength;
        info.doppler = this.doppler;
        return info;
    }

    @Override
    public Object clone() {
        return copy();
    }


}
