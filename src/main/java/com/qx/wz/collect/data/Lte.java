/*
 * Adds LTE identifiers and timing advance to Cell's rssi and age; toString prints every field.
 */
package com.qx.wz.collect.data;

/**
 * An LTE cell: tracking area code instead of a location area.
 */
public class Lte extends Cell {
    public int mcc;
    public int mnc;
    public int tac;
    public long cid;
    public int ta;

    @Override
    public String toString() {
        return "Lte{mcc=" + mcc + ", mnc=" + mnc + ", tac=" + tac + ", cid=" + cid + ", rssi=" + rssi + ", ta=" + ta + ", age=" + age + '}';
    }
}
