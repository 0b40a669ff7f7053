/*
 * Mutable bean with a getter and setter per field and no checks, so type and rssi stay 0 and id
 * stays null until set.
 */
package com.milafen.android.common.vo;

/**
 * One radio seen at a fingerprint: its kind (cell, Wi-Fi, Bluetooth), id and signal strength.
 */
public class FingerprintItem extends BaseVO {

    private int type;
    private String id;
    private int rssi;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
}
