/*
 * Subclass that only passes latitude, longitude and altitude to the library Position constructor.
 */
package com.qx.wz.parser.util;

/**
 * The device adapter's name for the NMEA position.
 */
public class Position extends com.milafen.android.common.util.nmea.util.Position {

    public Position(double latitude, double longitude, double altitude) {
        super(latitude, longitude, altitude);
    }
}
