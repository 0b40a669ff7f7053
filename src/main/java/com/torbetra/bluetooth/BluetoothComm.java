/*
 * Maintains one RFCOMM data link to a single Bluetooth device and a separate OBEX link for pushing
 * files. open and reconnect close any stale socket and pick a connect path from mConnectFlag. They
 * then take the socket's input and output streams and mark the link open. connectByUUID and
 * connectByPort can each call the other once as a fallback, and the path that connects records
 * itself in mConnectFlag so later attempts start there. The device's service UUIDs are copied into
 * mUUIDs when the device is set, and sendFile builds the OBEX socket and session lazily and reuses
 * them until closeObex tears them down.
 */
package com.torbetra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelUuid;

import com.torbetra.bluetooth.BluetoothOpp.BluetoothOppObexClientSession;
import com.torbetra.bluetooth.BluetoothOpp.BluetoothOppRfcommTransport;
import com.torbetra.bluetooth.BluetoothOpp.BluetoothOppShareInfo;
import com.torbetra.util.L;
import com.torbetra.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothComm extends ICommunication implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The remote device, set by the constructor or setDeviceSetting; open, reconnect and both
     * connect methods return without work while it is null.
     */
    private BluetoothDevice mDevice;
    /**
     * Data socket; after either connect method returns it is non-null only when a socket actually
     * connected, because every failure path closes it or nulls it.
     */
    private BluetoothSocket mSocket;
    /**
     * OBEX socket, kept apart from mSocket; sendFile opens it and only closeObex closes it.
     */
    private BluetoothSocket mObexSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private BluetoothOppObexClientSession mClientSession;
    /**
     * Which connect path open and reconnect try first. Both connect methods overwrite it on
     * success, so if a UUID attempt fails and the port fallback connects, the next open starts
     * with the port.
     */
    private int mConnectFlag = UUID_FLAG;

    /**
     * Copy of the service UUIDs the device reported when it was set; close empties it.
     */
    private ArrayList<ParcelUuid> mUUIDs = new ArrayList<ParcelUuid>();

    private static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final UUID OBEX_UUID = UUID
            .fromString("00001105-0000-1000-8000-00805f9b34fb");

    /**
     * Wrapped in ParcelUuid because getUuids reports ParcelUuid values, so contains in
     * isSupportObex can match them by equals.
     */
    private ParcelUuid mObexUUID = new ParcelUuid(OBEX_UUID);
    /**
     * Use UUID to create Socket Connect
     */
    public static final int UUID_FLAG = 0;
    /**
     * Use Port to create Socket Connect
     */
    public static final int PORT_FLAG = 1;

    /**
     * flag picks the first connect path; a value that is neither UUID_FLAG nor PORT_FLAG makes
     * both open and reconnect use the UUID path with fallback.
     */
    public BluetoothComm(BluetoothDevice device, int flag) {
        this.mDevice = device;
        mConnectFlag = flag;
        addUuids(mDevice);
    }

    /**
     * Replaces the list with the device's UUIDs. The clear keeps a second call from stacking
     * duplicates, a null device leaves the list as it was, and a null array from getUuids leaves
     * it empty.
     */
    private void addUuids(BluetoothDevice device) {
        if (device != null) {
            mUUIDs.clear();
            ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                mUUIDs.addAll(Arrays.asList(uuids));
            }
        }
    }

    /**
     * port is the RFCOMM channel handed to createRfcommSocket; open and reconnect pass PORT_FLAG,
     * which is 1. When isChangeIt is true and the connect fails, it waits 800 ms and calls
     * connectByUUID once with fallback off, so the two methods never bounce more than once.
     */
    private void connectByPort(int port, boolean isChangeIt) {
        if (mDevice == null || mIsOpen) {
            return;
        }
        // Try connect by port
        try {
            // createRfcommSocket(int) is looked up and invoked by reflection on the device's
            // class; any lookup or invocation failure lands in the outer catch, which leaves
            // mSocket null.
            mSocket = (BluetoothSocket) mDevice
                    .getClass()
                    .getMethod("createRfcommSocket", new Class[] {int.class})
                    .invoke(mDevice, port);
            if (mSocket != null) {
                try {
                    mSocket.connect();
                    // Recorded only after connect() returns, so a failed attempt does not change
                    // which path is tried first next time.
                    mConnectFlag = PORT_FLAG;
                } catch (IOException e) {
                    try {
                        L.e("connectByPort: socket connect error");
                        if (mSocket != null) {
                            mSocket.close();
                            mSocket = null;
                        }

                        // Try to change connect type
                        if (isChangeIt) {
                            try {
                                L
                                        .ii("Try sleep when change connect type");
                                // An interrupt only cuts the pause short; the fallback still runs.
                                Thread.sleep(800);
                            } catch (InterruptedException e1) {
                            }
                            connectByUUID(false);
                        }
                    } catch (IOException e2) {
                        L.e("connectByPort: socket close error");

                    } finally {
                        // Runs after the fallback too; only a socket left unconnected is
                        // discarded here, so a socket the fallback connected is kept.
                        if (mSocket != null && !mSocket.isConnected()) {
                            mSocket = null;
                        }
                    }

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            mSocket = null;

        }

    }

    /**
     * Opens an insecure RFCOMM socket to the MY_UUID service record. With isChangeIt true and a
     * failed connect, it waits 1000 ms and tries the port path once. It returns without effect
     * when there is no device or the link is already open.
     */
    private void connectByUUID(boolean isChangeIt) {
        if (mDevice == null || mIsOpen) {
            return;
        }

        try {
            mSocket = mDevice
                    .createInsecureRfcommSocketToServiceRecord(MY_UUID);
            if (mSocket != null) {
                try {
                    mSocket.connect();
                    mConnectFlag = UUID_FLAG;
                } catch (IOException e) {

                    try {
                        L.e("connectUUID: socket connect error");
                        if (mSocket != null) {
                            mSocket.close();
                            mSocket = null;
                        }

                        // Try to change connect type
                        if (isChangeIt) {
                            try {
                                L
                                        .ii("Try sleep when change connect type");
                                Thread.sleep(1000);
                            } catch (InterruptedException e12) {
                            }
                            // Called with isChangeIt false, so a failure there ends the chain
                            // instead of calling back into this method.
                            connectByPort(PORT_FLAG, false);
                        }
                    } catch (IOException e2) {
                        L.e("connectByUUID: socket close error");
                    } finally {
                        // As in connectByPort, this clears only an unconnected socket, so a socket
                        // the fallback connected is kept.
                        if (mSocket != null && !mSocket.isConnected()) {
                            mSocket = null;
                        }
                    }

                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            L.e("connectByUUID: get Socket error");
            mSocket = null;
        }

    }

    @Override
    public void close() {
        // Acts only on a link marked open that still has a socket. The streams are closed before
        // the socket. If any close throws, the remaining steps, closeObex included, are skipped,
        // but the finally still clears every data-link field and the open flag.
        if (mSocket != null && mIsOpen) {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                    mOutputStream = null;
                }
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }
                mIsOpen = false;
                // With the list emptied, isSupportObex returns false until setDeviceSetting
                // reloads the UUIDs.
                if (mUUIDs != null) {
                    mUUIDs.clear();
                }
                closeObex();
            } catch (IOException e) {
                e.printStackTrace();
                L.e("close: unable to close socket");
            } finally {
                mInputStream = null;
                mOutputStream = null;
                mSocket = null;
                mIsOpen = false;
            }
        }

    }

    /**
     * Stops the OBEX session before closing its socket and does nothing when neither exists. A
     * field is nulled only after its own stop or close succeeds; any failure is logged and
     * swallowed.
     */
    public void closeObex() {
        try {
            if (mClientSession != null) {
                mClientSession.stop();
                mClientSession = null;
            }
            if (mObexSocket != null) {
                mObexSocket.close();
                mObexSocket = null;
            }

        } catch (Exception e) {
            Logger.append(e);
        }
    }

    @Override
    public String getDeviceSetting() {
        if (mDevice != null) {
            // Returned in upper case; null when no device is set.
            return mDevice.getAddress().toUpperCase();
        }
        return null;
    }

    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    @Override
    public boolean isOpen() {
        return mIsOpen && mInputStream != null;
    }

    /**
     * Checks the UUIDs copied when the device was set, not a fresh query, so the answer reflects
     * what getUuids returned at that time.
     */
    public boolean isSupportObex() {
        return mUUIDs.contains(mObexUUID);
    }

    @Override
    public boolean open() {
        // When the link is already open this returns true without reconnecting; with no device it
        // returns false.
        if (mDevice == null || mIsOpen) {
            return mIsOpen;
        }

        // A socket left from before is closed first so that the connect methods start from a null
        // socket.
        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        switch (mConnectFlag) {
            // default is placed before UUID_FLAG and falls into it, so an unknown flag takes the
            // UUID path with fallback.
            default :
            case UUID_FLAG :
                connectByUUID(true);
                break;
            case PORT_FLAG :
                connectByPort(PORT_FLAG, true);
                break;
        }
        // Non-null here only if a connect succeeded. If either stream can't be obtained, the
        // socket is closed and open returns false.
        if (mSocket != null) {
            try {
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
                mIsOpen = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    L.e("bluetooth open: unable to  get I/O Stream");
                    mSocket.close();
                    mSocket = null;
                } catch (IOException e1) {
                    L.e("bluetooth open: unable to close socket");
                    e1.printStackTrace();
                }
            }
        }

        return mIsOpen;
    }

    @Override
    public boolean reconnect() {
        if (mDevice == null || mIsOpen) {
            return mIsOpen;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        switch (mConnectFlag) {
            case UUID_FLAG :
                connectByUUID(false);
                break;
            case PORT_FLAG :
                connectByPort(PORT_FLAG, false);
                break;
            default :
                connectByUUID(true);
                break;
        }
        if (mSocket != null) {
            try {
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
                mIsOpen = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    L.e("bluetooth open: unable to  get I/O Stream");
                    mSocket.close();
                    mSocket = null;
                } catch (IOException e1) {
                    L.e("bluetooth open: unable to close socket");
                    e1.printStackTrace();
                }
            }
        }

        return mIsOpen;
    }

    public void sendFile(Uri file,Handler handler, Context context) {
        try {
            if (mClientSession == null) {
                mObexSocket = mDevice
                        .createRfcommSocketToServiceRecord(OBEX_UUID);
                mObexSocket.connect();

                BluetoothOppRfcommTransport transport = new BluetoothOppRfcommTransport(
                        mObexSocket);
                mClientSession = new BluetoothOppObexClientSession(context,
                        transport);
                mClientSession.start(handler);
            }
            BluetoothOppShareInfo info = new BluetoothOppShareInfo(file.toString(),
                    "*/*", null);

            mClientSession.addShare(info);
        } catch (Exception e) {
            Logger.append(e);
            closeObex();
            handler.sendEmptyMessage(2);
        }
       

    }

    @Override
    public boolean setDeviceSetting(String deviceAddress) {
        // Rejects null, no adapter, or a string that fails checkBluetoothAddress, which wants
        // upper-case hex pairs separated by colons.
        if (deviceAddress == null) {
            return false;
        }
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null
                || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            return false;
        }

        // Replaces the device and reloads its UUIDs but does not close an existing link, so a
        // socket to the previous device stays in place until close.
        mDevice = btAdapter.getRemoteDevice(deviceAddress);
        boolean success = false;
        if (mDevice != null) {
            success = true;
        }
        if (success) {
            addUuids(mDevice);
        }
        return success;
    }
}
