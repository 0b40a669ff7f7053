/*
 * Wraps a GPS-connected listener and records each result on GeneralBluetooth. On connect it
 * installs a fresh byte receive listener and, when a command object exists, sends the
 * read-mainframe command and starts a ConnectCheckTask in the background. Only a failed connection
 * is passed on to the wrapped listener.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;
import com.torbetra.util.TaskManager;

class GpsConnectedWrapper implements OnGpsConnectedListener {
    final GeneralBluetooth bluetooth;
    final OnGpsConnectedListener listener;

    GpsConnectedWrapper(GeneralBluetooth bluetooth, OnGpsConnectedListener onGpsConnectedListener) {
        this.bluetooth = bluetooth;
        this.listener = onGpsConnectedListener;
    }

    @Override
    public void OnGpsConnected(boolean result) {
        bluetooth.gpsConnected = result;
        if (result) {
            L.e("GeneralBluetooth OnGpsConnectedListener : " + bluetooth.gpsConnected);
            // A new byte listener is built on every successful connect and replaces the previous
            // mByteListener.
            bluetooth.mByteListener = new GeneralBluetooth.ByteReceiveListener(bluetooth);
            bluetooth.setByteReceiveListener(bluetooth.mByteListener);
            bluetooth.addLastListener();
            if (bluetooth.mCommand != null) {
                bluetooth.sendCommand(bluetooth.mCommand.readMainframe());
                TaskManager.getInstance().async(new ConnectCheckTask(bluetooth));
            }
        } else {
            listener.OnGpsConnected(result);
        }
    }
}
