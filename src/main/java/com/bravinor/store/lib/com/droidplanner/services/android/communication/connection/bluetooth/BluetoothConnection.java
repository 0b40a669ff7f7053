/*
 * Opens the Bluetooth link over an RFCOMM socket. The device comes from the shared
 * BluetoothDataControl fields, or else from the saved address. The socket also lives in
 * BluetoothDataControl, so one open socket is reused across connection objects and closing clears
 * it for every user. Reads and writes go through that socket's streams.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bravinor.store.bluetooth.BluetoothDataControl;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection.MavLinkConnectionTypes;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidMavLinkConnection;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Bluetooth link: an RFCOMM (serial port profile) socket to the device BluetoothFragment picked, or
 * saved on an earlier pick; with neither, the link fails and asks for the device list.
 */
public class BluetoothConnection extends AndroidMavLinkConnection {

    /**
     * The standard serial-port-profile service UUID, passed when the socket is created.
     */
    private static final UUID UUID_SPP_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private InputStream in;
    private OutputStream out;

    public BluetoothConnection(Context context) {
        super(context);
    }

    @Override
    protected void loadPreferences() {
    }

    @Override
    protected void openConnection() throws IOException {
        BluetoothDevice device = BluetoothDataControl.device;
        String saved = ParamEntity.getInstance(mContext).getBluetoothDeviceAddress();
        // A device picked in this session wins over the saved one.
        if (device == null && !saved.isEmpty()) {
            // the device the list saved as "address;name"
            device = BluetoothDataControl.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(saved.split(";")[0]);
        }
        // With no picked and no saved device, the link asks for the device list through the event
        // bus and fails the open.
        if (device == null) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_BLUETOOTH_ACTIVITY));
            throw new IOException("No Bluetooth device selected");
        }
        // An existing connected socket is reused; only a missing or disconnected one is replaced
        // with a new insecure RFCOMM socket.
        if (BluetoothDataControl.socket == null || !BluetoothDataControl.socket.isConnected()) {
            BluetoothDataControl.socket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP_DEVICE);
            BluetoothDataControl.socket.connect();
        }
        in = BluetoothDataControl.socket.getInputStream();
        out = BluetoothDataControl.socket.getOutputStream();
    }

    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
        // InputStream.read blocks until data arrives and returns -1 at end of stream.
        return in.read(buffer);
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        // Before openConnection succeeds, out is null and the write is silently skipped.
        if (out != null) {
            out.write(buffer);
        }
    }

    @Override
    protected void closeConnection() throws IOException {
        if (BluetoothDataControl.socket != null) {
            BluetoothDataControl.socket.close();
            // Clearing the shared field makes the next open create a fresh socket instead of
            // reusing a closed one.
            BluetoothDataControl.socket = null;
        }
    }

    @Override
    public int getConnectionType() {
        return MavLinkConnectionTypes.MAVLINK_CONNECTION_BLUETOOTH;
    }
}
