// Stand-in for AOSP's BluetoothOppShareInfo (a file queued for OBEX push).
package com.torbetra.bluetooth.BluetoothOpp;

public class BluetoothOppShareInfo {
    public final String uri;
    public final String mimetype;
    public final String destination;

    public BluetoothOppShareInfo(String uri, String mimetype, String destination) {
        this.uri = uri;
        this.mimetype = mimetype;
        this.destination = destination;
    }
}
