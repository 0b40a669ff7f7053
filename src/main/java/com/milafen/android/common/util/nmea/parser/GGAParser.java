/*
 * Splits a GGA sentence into a fixed array of comma fields, lets callers read typed values and
 * rewrite the position, then rebuilds the sentence. The constructor checks the sentence, drops any
 * checksum and pads the array to at least fifteen fields. The getters parse on each call and throw
 * on empty fields, except altitude. setPosition changes only the position fields, and toString
 * joins every field again.
 */
package com.milafen.android.common.util.nmea.parser;

import com.milafen.android.common.util.nmea.sentence.Checksum;
import com.milafen.android.common.util.nmea.sentence.SentenceValidator;
import com.milafen.android.common.util.nmea.util.CompassPoint;
import com.milafen.android.common.beans.GpsFixQuality;
import com.milafen.android.common.util.nmea.util.Position;

import java.util.Arrays;
import java.util.Locale;

/**
 * Reads and edits a GGA sentence:
 * $--GGA,time,lat,N/S,lon,E/W,quality,satellites,hdop,altitude,M,geoid,M,dgps age,station*hh.
 */
public class GGAParser {

    /**
     * Index 0 holds the "$--GGA" address itself, so indexes match the field positions in the class
     * comment.
     */
    private static final int LATITUDE = 2;
    private static final int LAT_HEMISPHERE = 3;
    private static final int LONGITUDE = 4;
    private static final int LON_HEMISPHERE = 5;
    private static final int FIX_QUALITY = 6;
    private static final int SATELLITES = 7;
    private static final int HDOP = 8;
    private static final int ALTITUDE = 9;
    private static final int DGPS_AGE = 13;
    /**
     * Fields up to the station id; the array always has at least indexes 0 to 14.
     */
    private static final int FIELD_COUNT = 15;

    private final String[] fields;

    public GGAParser(String sentence) {
        if (!SentenceValidator.isSentence(sentence)) {
            throw new IllegalArgumentException("Not an NMEA sentence: " + sentence);
        }
        String s = sentence.trim();
        // The old checksum is cut off here; toString adds a new one.
        int star = s.indexOf('*');
        if (star >= 0) {
            s = s.substring(0, star);
        }
        // Limit -1 keeps trailing empty fields, so the positions stay fixed.
        String[] f = s.split(",", -1);
        // Any talker prefix is accepted, since only the end of the address is checked.
        if (!f[0].endsWith("GGA")) {
            throw new IllegalArgumentException("Not a GGA sentence: " + sentence);
        }
        // Padded with "", so a short sentence gives empty fields and field() throws instead of
        // indexing past the end; extra fields beyond fifteen are kept.
        fields = Arrays.copyOf(f, Math.max(f.length, FIELD_COUNT));
        for (int i = f.length; i < fields.length; i++) {
            fields[i] = "";
        }
    }

    private String field(int index) {
        String v = fields[index];
        if (v == null || v.isEmpty()) {
            throw new IllegalStateException("GGA field " + index + " is empty");
        }
        return v;
    }

    private static double degrees(String ddmm, int degreeDigits) {
        // Example: "3150.7800" with 2 degree digits gives 31 + 50.78/60 = 31.846333; a longitude
        // uses 3 digits, so "11711.9300" gives 117.198833.
        int deg = Integer.parseInt(ddmm.substring(0, degreeDigits));
        double min = Double.parseDouble(ddmm.substring(degreeDigits));
        return deg + min / 60.0;
    }

    private static String ddmm(double value, int degreeDigits) {
        double abs = Math.abs(value);
        int deg = (int) abs;
        double min = (abs - deg) * 60.0;
        // Stops rounding from printing "60.00000000" minutes: the degree goes up by one and the
        // minutes become 0.
        if (min >= 59.99999999) {
            deg += 1;
            min = 0;
        }
        // For 31.5 with 2 digits: "31" then "30.00000000", which is 3130.00000000; minutes below
        // 10 are zero-padded, as in "05.50000000".
        return String.format(Locale.US, "%0" + degreeDigits + "d%011.8f", deg, min);
    }

    public Position getPosition() {
        double lat = degrees(field(LATITUDE), 2);
        double lon = degrees(field(LONGITUDE), 3);
        if (CompassPoint.valueOf(field(LAT_HEMISPHERE).charAt(0)) == CompassPoint.SOUTH) {
            lat = -lat;
        }
        if (CompassPoint.valueOf(field(LON_HEMISPHERE).charAt(0)) == CompassPoint.WEST) {
            lon = -lon;
        }
        // An empty altitude gives 0.0 instead of throwing.
        double alt = fields[ALTITUDE].isEmpty() ? 0.0 : Double.parseDouble(fields[ALTITUDE]);
        return new Position(lat, lon, alt);
    }

    public void setPosition(Position position) {
        fields[LATITUDE] = ddmm(position.getLatitude(), 2);
        // The sign picks the hemisphere while ddmm writes the absolute value: -31.5 gives
        // "3130.00000000" and "S".
        fields[LAT_HEMISPHERE] = String.valueOf(position.getLatitude() < 0 ? CompassPoint.SOUTH.toChar() : CompassPoint.NORTH.toChar());
        fields[LONGITUDE] = ddmm(position.getLongitude(), 3);
        fields[LON_HEMISPHERE] = String.valueOf(position.getLongitude() < 0 ? CompassPoint.WEST.toChar() : CompassPoint.EAST.toChar());
        // Only the altitude value changes; its unit field and the geoid field keep their text.
        fields[ALTITUDE] = String.format(Locale.US, "%.3f", position.getAltitude());
    }

    public GpsFixQuality getFixQuality() {
        return GpsFixQuality.valueOf(Integer.parseInt(field(FIX_QUALITY)));
    }

    public int getSatelliteCount() {
        return Integer.parseInt(field(SATELLITES));
    }

    public double getHorizontalDOP() {
        return Double.parseDouble(field(HDOP));
    }

    public double getDgpsAge() {
        return Double.parseDouble(field(DGPS_AGE));
    }

    /** The sentence with its fields as they are now and a fresh checksum. */
    @Override
    public String toString() {
        // The joined text starts with the original "$--GGA" address, because field 0 is kept as
        // read.
        return Checksum.add(String.join(",", fields));
    }
}
