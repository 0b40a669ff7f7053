// Stand-in for AOSP's BluetoothOppRfcommTransport (an OBEX transport over an RFCOMM socket; needs javax.obex, not served).
package com.torbetra.bluetooth.BluetoothOpp;

import android.bluetooth.BluetoothSocket;

public class BluetoothOppRfcommTransport {
    final BluetoothSocket socket;

    /**
     * Holds the socket only and opens no OBEX streams.
     */
    public BluetoothOppRfcommTransport(BluetoothSocket socket) {
        this.socket = socket;
    }
}
