/*
 * Opens an RFCOMM socket to the device with the serial-port UUID and hands out its streams. Any
 * failure in open() is logged and undone by close(), so the link is either fully open or fully
 * reset. setDeviceSetting only swaps which device the next open() will use.
 */
package com.meldara.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth serial link (SPP) to a receiver; the streams are valid between a successful
 * open() and close().
 */
class BluetoothLink extends AbstractCommunication {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothDevice device;
	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	public BluetoothLink(BluetoothDevice device) {
		this.device = device;
	}

	@Override
	public boolean open() {
		if (mIsOpen) {
			return true;
		}
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				// Stops any running discovery before the connect call.
				adapter.cancelDiscovery();
			}
			socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			// Blocks until connected or throws.
			socket.connect();
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			mIsOpen = true;
		} catch (Exception e) {
			CommLogger.logToFile(e, "BluetoothLink -> open");
			// Clears any socket or streams already set, so the next open() starts from nothing.
			close();
		}
		return mIsOpen;
	}

	@Override
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			CommLogger.logToFile(e, "BluetoothLink -> close");
		}
		// Cleared even if closing the socket threw.
		socket = null;
		inputStream = null;
		outputStream = null;
		mIsOpen = false;
	}

	@Override
	public boolean reconnect() {
		close();
		return open();
	}

	@Override
	public String getDeviceSetting() {
		return device.getAddress();
	}

	@Override
	public boolean setDeviceSetting(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		// Takes effect on the next open(); a link that is already open keeps its socket.
		device = adapter.getRemoteDevice(address);
		return true;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}
}
