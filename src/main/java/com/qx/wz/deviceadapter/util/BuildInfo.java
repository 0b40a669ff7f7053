package com.qx.wz.deviceadapter.util;

/**
 * Build constants of the device adapters.
 */
public final class BuildInfo {

    /** Pause between two polls of a serial port, in milliseconds. */
    public static long READ_SERIAL_TIME_GAP = 50;
}
