/*
 * Lets only validated sentences whose address field names GGA through to the correction client.
 */
package com.qx.wz.locations.internal;

import com.milafen.android.common.util.nmea.sentence.SentenceValidator;

/**
 * Checks GGA sentences before they go to the RTCM client.
 */
public final class GgaUtil {

    /** A well-formed NMEA sentence (checksum right when present) whose address ends in GGA. */
    public static boolean isGgaSentence(String gga) {
        if (!SentenceValidator.isValid(gga)) {
            return false;
        }
        // The address is everything before the first comma. "$GNGGA,..." gives "$GNGGA", which
        // ends in GGA, so any talker id is accepted.
        int comma = gga.indexOf(',');
        return gga.substring(0, comma).endsWith("GGA");
    }
}
