/*
 * Parses a GGA sentence with the library parser and hands back the position as this package's
 * Position type.
 */
package com.qx.wz.parser;

import com.qx.wz.parser.util.Position;

/**
 * The device adapter's name for the GGA parser.
 */
public class GGAParser extends com.milafen.android.common.util.nmea.parser.GGAParser {

    public GGAParser(String sentence) {
        super(sentence);
    }

    @Override
    public Position getPosition() {
        // Copies latitude, longitude and altitude into a new object.
        com.milafen.android.common.util.nmea.util.Position p = super.getPosition();
        return new Position(p.getLatitude(), p.getLongitude(), p.getAltitude());
    }
}
