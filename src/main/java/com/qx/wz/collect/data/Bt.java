/*
 * Plain holder of one scanned device's address and signal strength.
 */
package com.qx.wz.collect.data;

/**
 * One Bluetooth device seen in a scan.
 */
public class Bt {
    public String MAC;
    public int rssi;

    @Override
    public String toString() {
        return "Bt{MAC=" + MAC + ", rssi=" + rssi + '}';
    }
}
