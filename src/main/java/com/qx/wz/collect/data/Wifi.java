/*
 * Mutable holder for one Wi-Fi access point reading (MAC, rssi, frequency, SNR and SSID), whose
 * toString prints all five fields.
 */
package com.qx.wz.collect.data;

public class Wifi {
    public String MAC;
    public int rssi;
    public int freq;
    public float snr;
    public String ssid;

    @Override
    public String toString() {
        return "Wifi{" +
                "MAC=" + MAC +
                ", rssi=" + rssi +
                ", freq=" + freq +
                ", snr=" + snr +
                ", ssid=" + ssid +
                '}';
    }
}
