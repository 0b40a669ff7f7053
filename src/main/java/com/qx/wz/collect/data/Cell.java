package com.qx.wz.collect.data;

/**
 * One cell seen by the phone; the radio kinds extend it. Fields are public like Wifi's.
 */
public class Cell {
    /** Signal strength in dBm. */
    public int rssi;
    /** Age of the observation in milliseconds. */
    public long age;
}
