/*
 * Opens a USB OTG link to an attached device. openConnection scans the devices and their
 * interfaces for one with both a bulk IN and a bulk OUT endpoint and with permission already
 * granted, claims it, and sets the serial line rate through a control request. Reads and writes
 * are then bulk transfers on the claimed endpoints with a 200 ms timeout, and closeConnection
 * releases the interface and closes the device.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection.MavLinkConnectionTypes;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidMavLinkConnection;

import java.io.IOException;

/**
 * USB OTG link: bulk transfers on the first attached device that has a bulk IN/OUT pair (a CDC
 * serial radio or flight controller).
 */
public class UsbConnection extends AndroidMavLinkConnection {

    private static final int TIMEOUT_MS = 200;

    /**
     * Used only in the line-coding request; it is final, so a new rate needs a new connection.
     */
    protected final int mBaudRate;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    public UsbConnection(Context context, int baudRate) {
        super(context);
        this.mBaudRate = baudRate;
    }

    @Override
    protected void loadPreferences() {
    }

    @Override
    protected void openConnection() throws IOException {
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            throw new IOException("No USB service");
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                // If an interface has several bulk endpoints in one direction, the last one found
                // wins.
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = ep;
                        } else {
                            out = ep;
                        }
                    }
                }
                // Devices without granted permission are skipped rather than prompted, so the user
                // must grant access beforehand.
                if (in != null && out != null && manager.hasPermission(device)) {
                    connection = manager.openDevice(device);
                    // Passing true forces the claim, detaching any kernel driver holding the
                    // interface.
                    if (connection != null && connection.claimInterface(intf, true)) {
                        usbInterface = intf;
                        endpointIn = in;
                        endpointOut = out;
                        applyBaudRate(device, intf);
                        return;
                    }
                }
            }
        }
        // Reached when no device has a usable bulk pair with permission, or when opening or
        // claiming failed.
        throw new IOException("No USB device");
    }

    private void applyBaudRate(UsbDevice device, UsbInterface dataIntf) {
        // Defaults to the data interface, but the first communication-class interface takes
        // precedence because CDC devices take line coding on their control interface.
        int index = dataIntf.getId();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                index = device.getInterface(i).getId();
                break;
            }
        }
        // CDC SET_LINE_CODING: little-endian rate, 1 stop bit, no parity, 8 data bits.
        byte[] lineCoding = {(byte) mBaudRate, (byte) (mBaudRate >> 8), (byte) (mBaudRate >> 16),
                (byte) (mBaudRate >> 24), 0, 0, 8};
        // For example, 115200 becomes the bytes 0x00, 0xC2, 0x01, 0x00 for the rate; the result of
        // the transfer is not checked.
        connection.controlTransfer(0x21, 0x20, 0, index, lineCoding, lineCoding.length, TIMEOUT_MS);
    }

    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
        int read = connection.bulkTransfer(endpointIn, buffer, buffer.length, TIMEOUT_MS);
        // bulkTransfer returns a negative value on timeout or failure, which is reported here as
        // zero bytes read.
        return Math.max(read, 0);
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        // Before a successful open, or after close, sends are silently dropped; the number of
        // bytes transferred is not checked.
        if (connection != null) {
            connection.bulkTransfer(endpointOut, buffer, buffer.length, TIMEOUT_MS);
        }
    }

    @Override
    protected void closeConnection() throws IOException {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            // Clearing the field makes later sends no-ops and lets a repeated close do nothing.
            connection = null;
        }
    }

    @Override
    public int getConnectionType() {
        return MavLinkConnectionTypes.MAVLINK_CONNECTION_USB;
    }
}
