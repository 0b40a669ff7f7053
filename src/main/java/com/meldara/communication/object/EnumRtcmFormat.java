/*
 * Two format versions with codes 0 and 1.
 */
package com.meldara.communication.object;

public enum EnumRtcmFormat {
    RTCM_2X(0),
    RTCM_3X(1);

    EnumRtcmFormat(int value) {
        this.intValue = value;
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Only 1 maps to RTCM_3X, and every other int gives RTCM_2X: fromInt(1) gives RTCM_3X, while
     * fromInt(2) or fromInt(-1) gives RTCM_2X.
     */
    public static EnumRtcmFormat fromInt(int value) {
        switch (value) {
            case 1:
                return RTCM_3X;
            default:
                return RTCM_2X;
        }
    }

    private int intValue;
}
