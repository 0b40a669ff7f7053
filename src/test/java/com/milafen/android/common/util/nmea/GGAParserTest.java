/*
 * Parses a GGA sentence into position, fix quality, satellite count and HDOP. It then sets a new
 * position and checks the rewritten sentence, its checksum, and that it parses back.
 */
package com.milafen.android.common.util.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milafen.android.common.beans.GpsFixQuality;
import com.milafen.android.common.util.nmea.parser.GGAParser;
import com.milafen.android.common.util.nmea.sentence.Checksum;
import com.milafen.android.common.util.nmea.util.Position;

import org.junit.Test;

public class GGAParserTest {

    @Test
    public void readsAndRewritesAGgaSentence() {
        GGAParser p = new GGAParser("$GNGGA,023634.00,3037.5049,N,10404.1220,W,4,24,0.6,512.3,M,-32.1,M,1.0,0000*6D");
        Position pos = p.getPosition();
        // Latitude is ddmm.mmmm: 30 degrees plus 37.5049 minutes divided by 60.
        assertEquals(30 + 37.5049 / 60, pos.getLatitude(), 1e-9);
        // The W hemisphere makes the longitude negative.
        assertEquals(-(104 + 4.1220 / 60), pos.getLongitude(), 1e-9);
        assertEquals(512.3, pos.getAltitude(), 1e-9);
        assertEquals(GpsFixQuality.RTK, p.getFixQuality());
        assertEquals(24, p.getSatelliteCount());
        assertEquals(0.6, p.getHorizontalDOP(), 1e-9);

        p.setPosition(new Position(-31.5, 121.25));
        String out = p.toString();
        // −31.5 becomes 31°30' = "3130.00000000,S" and 121.25 becomes 121°15' =
        // "12115.00000000,E". Both are written with eight decimals, while time, fix quality and
        // satellite count keep their values.
        assertTrue(out, out.startsWith("$GNGGA,023634.00,3130.00000000,S,12115.00000000,E,4,24,"));
        // The checksum after * must be recomputed over the rewritten text.
        assertEquals(Checksum.calculate(out), out.substring(out.indexOf('*') + 1));
        assertEquals(-31.5, new GGAParser(out).getPosition().getLatitude(), 1e-9);
    }
}
