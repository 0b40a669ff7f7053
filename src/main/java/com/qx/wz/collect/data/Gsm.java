/*
 * Adds GSM identifiers and timing advance to Cell's rssi and age, with cid held as a long.
 */
package com.qx.wz.collect.data;

/**
 * A GSM cell: country, network, location area, cell id and timing advance.
 */
public class Gsm extends Cell {
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;
    public int ta;

    @Override
    public String toString() {
        return "Gsm{mcc=" + mcc + ", mnc=" + mnc + ", lac=" + lac + ", cid=" + cid + ", rssi=" + rssi + ", ta=" + ta + ", age=" + age + '}';
    }
}
