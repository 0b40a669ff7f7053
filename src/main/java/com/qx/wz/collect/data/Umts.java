/*
 * Adds UMTS identifiers to Cell's rssi and age, with no timing advance field, unlike Gsm and Lte.
 */
package com.qx.wz.collect.data;

/**
 * A UMTS (WCDMA) cell.
 */
public class Umts extends Cell {
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;

    @Override
    public String toString() {
        return "Umts{mcc=" + mcc + ", mnc=" + mnc + ", lac=" + lac + ", cid=" + cid + ", rssi=" + rssi + ", age=" + age + '}';
    }
}
