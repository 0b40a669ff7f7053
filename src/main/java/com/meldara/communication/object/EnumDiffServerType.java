/*
 * Three server types whose numeric value is their ordinal.
 */
package com.meldara.communication.object;

public enum EnumDiffServerType {
    CORS,
    ZHD,
    QIANXUN;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Values at or beyond 3 fall back to CORS, so forValue(2) gives QIANXUN and forValue(5) gives
     * CORS.
     */
    public static EnumDiffServerType forValue(int value) {
        if (values().length > value)
            return values()[value];
        return CORS;
    }
}
