/*
 * Lazily built singleton that connects one USB device at a time. connectDevice builds a
 * UsbConnection, starts it, wraps it with the RC parser in an RCWrapper, and asks for the decode
 * config. Detach or release stops and drops the connection, so a later attach connects anew.
 * release also clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.selrevio.imagetransmission.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.selrevio.imagetransmission.connection.BaseConnectManager;
import com.selrevio.imagetransmission.connection.IConnection;
import com.selrevio.imagetransmission.contract.parser.RCParser;
import com.selrevio.imagetransmission.contract.protocol.RCProtocol;
import com.selrevio.imagetransmission.contract.wrapper.RCWrapper;
import com.selrevio.imagetransmission.log.Logcat;

/**
 * Process-wide singleton for the ground unit attached as an STM32 USB device; it speaks the v1 RC
 * protocol, the accessory path (AoaManager) speaks v2.
 */
public class UsbConnectionManager extends BaseConnectManager<UsbDevice> {
    private static final String TAG = "UsbConnectionManager";
    /**
     * volatile makes the double-checked lazy build in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UsbConnectionManager sUsbConnectionManager;
    private IConnection mConnection;

    public static UsbConnectionManager getInstance(Context context) {
        if (sUsbConnectionManager == null) {
            synchronized (UsbConnectionManager.class) {
                if (sUsbConnectionManager == null) {
                    sUsbConnectionManager = new UsbConnectionManager(context);
                }
            }
        }
        return sUsbConnectionManager;
    }

    private UsbConnectionManager(Context context) {
        super(context);
    }

    @Override
    public void onDeviceDetached(UsbDevice device) {
        super.onDeviceDetached(device);
        // Stopping and dropping the connection lets connectDevice build a new one on the next
        // attach.
        if (mConnection != null) {
            mConnection.stopConnect();
            mConnection = null;
        }
    }

    @Override
    public void release() {
        super.release();
        if (mConnection != null) {
            mConnection.stopConnect();
            mConnection = null;
        }
        // Clearing the instance means the next getInstance builds a new manager with the context
        // passed at that time.
        sUsbConnectionManager = null;
    }

    @Override
    protected void requestDecodeConfig() {
        if (mWrapper != null) {
            // The request is generated from the wrapper's written protocol, cast to RCProtocol,
            // and sent through write.
            write(RCProtocol.genRequestDecodeConfig((RCProtocol) mWrapper.getWroteProtocol()));
        } else {
            Logcat.e(TAG, "requestDecodeConfig, mWrapper is null, device not connected!!!");
        }
    }

    @Override
    protected void connectDevice(UsbDevice device) {
        // A second attach while a connection exists is only logged, and the existing connection
        // stays.
        if (mConnection == null) {
            mConnection = new UsbConnection(mUsbManager, device);
            mConnection.startConnect();
            Logcat.d(TAG, "connectDevice, device: " + device + ", mConnection: " + mConnection);
            // The wrapper pairs the v1 parser with this connection, and the decode config request
            // goes out right after it.
            mWrapper = new RCWrapper(mParser, mConnection);
            requestDecodeConfig();
        } else {
            Logcat.d(TAG, "usb device has been connected");
        }
    }

    @Override
    protected void initParser() {
        // RCParser matches the v1 frames that RCProtocol builds.
        mParser = new RCParser();
    }
}
