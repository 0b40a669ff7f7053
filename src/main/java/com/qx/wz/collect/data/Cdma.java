/*
 * Adds CDMA identifiers to the rssi and age inherited from Cell; bid is a long while the other ids
 * are ints.
 */
package com.qx.wz.collect.data;

/**
 * A CDMA cell: system, network and base station ids.
 */
public class Cdma extends Cell {
    public int mcc;
    public int sid;
    public int nid;
    public long bid;

    @Override
    public String toString() {
        return "Cdma{mcc=" + mcc + ", sid=" + sid + ", nid=" + nid + ", bid=" + bid + ", rssi=" + rssi + ", age=" + age + '}';
    }
}
