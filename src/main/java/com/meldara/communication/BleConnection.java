/*
 * Connects to one BLE device and turns its GATT callbacks into a serial link. open() starts the
 * connection and blocks on the latch ready. The callback releases that latch once services are
 * found or the device disconnects, and cancel() releases it too. mIsOpen then tells whether both a
 * notifying and a writable characteristic were found. Notifications are copied and pushed to the
 * data listeners of ThreadedConnection. write() sends its bytes in 20-byte pieces and waits for
 * each write callback; the streams are null because all data is pushed.
 */
package com.meldara.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth LE link of the QBOX5/6 receivers: the receiver's serial data arrives as notifications
 * of one characteristic and is written, 20 bytes at a time, to another.
 */
class BleConnection extends ThreadedConnection {
	/**
	 * The descriptor that receives ENABLE_NOTIFICATION_VALUE in onServicesDiscovered, so that the
	 * device starts sending notifications.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Largest piece per characteristic write: a 45-byte write goes out as 20, 20 and 5 bytes.
	 */
	private static final int CHUNK = 20;

	private final Context context;
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Counted down once by whichever comes first: services discovered, disconnect or cancel().
	 * open() waits on it.
	 */
	private volatile CountDownLatch ready;
	private volatile boolean cancelled;
	/**
	 * Replaced before every piece that write() sends; onCharacteristicWrite counts it down.
	 */
	private volatile CountDownLatch writeDone;

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery can only start once connected; setup goes on in onServicesDiscovered.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A disconnect during open() releases the wait, so open() returns false at once
				// instead of after 10 s; after open() it just marks the link closed.
				mIsOpen = false;
				release();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattCharacteristic notify = null;
			for (BluetoothGattService service : g.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int p = c.getProperties();
					if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notify = c;
					}
					// open() cleared writeCharacteristic, so the first writable characteristic in
					// any service wins; one characteristic may serve both roles.
					if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						writeCharacteristic = c;
					}
				}
			}
			if (notify != null) {
				g.setCharacteristicNotification(notify, true);
				BluetoothGattDescriptor d = notify.getDescriptor(CLIENT_CONFIG);
				if (d != null) {
					d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(d);
				}
			}
			// Open only when both roles were found; otherwise open() closes the connection again.
			mIsOpen = notify != null && writeCharacteristic != null;
			release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			byte[] value = c.getValue();
			if (value != null && value.length > 0) {
				// The copy keeps what listeners get unchanged by later values of the
				// characteristic.
				dispatchData(value.clone());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// Read once into a local, because write() swaps the field for every piece.
			CountDownLatch latch = writeDone;
			if (latch != null) {
				latch.countDown();
			}
		}
	};

	public BleConnection(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;
	}

	private void release() {
		CountDownLatch latch = ready;
		if (latch != null) {
			latch.countDown();
		}
	}

	@Override
	public boolean open() {
		if (mIsOpen) {
			return true;
		}
		cancelled = false;
		// A fresh latch on each attempt, so a release left over from an earlier attempt can't end
		// this wait.
		ready = new CountDownLatch(1);
		writeCharacteristic = null;
		gatt = device.connectGatt(context, false, callback);
		try {
			// The await result is not checked: after 10 s without a callback mIsOpen is still
			// false and the link is closed below.
			ready.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			CommLogger.logException(e);
		}
		// A cancel() that comes in together with a successful discovery still tears the link down.
		if (!mIsOpen || cancelled) {
			close();
		}
		return mIsOpen;
	}

	/** Stops an open() that is waiting for the receiver. */
	public void cancel() {
		// Set before the release, so open() sees it as soon as it wakes.
		cancelled = true;
		release();
	}

	@Override
	public void close() {
		mIsOpen = false;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
	}

	@Override
	public boolean reconnect() {
		close();
		return open();
	}

	@Override
	public boolean write(byte[] buffer, int offset, int count) {
		// Writers take turns, so the pieces of two buffers never mix and writeDone is never
		// replaced under a waiting writer.
		synchronized (mWriteLock) {
			if (!mIsOpen || gatt == null || writeCharacteristic == null) {
				return false;
			}
			// Example: offset 0, count 45 gives i = 0, 20, 40 and the pieces [0,20), [20,40) and
			// [40,45).
			for (int i = offset; i < offset + count; i += CHUNK) {
				writeDone = new CountDownLatch(1);
				writeCharacteristic.setValue(Arrays.copyOfRange(buffer, i, Math.min(offset + count, i + CHUNK)));
				// If a piece is refused, the rest of the buffer is dropped; pieces already sent
				// stay sent.
				if (!gatt.writeCharacteristic(writeCharacteristic)) {
					return false;
				}
				try {
					// Only one GATT write is outstanding at a time; each piece waits up to 10 s
					// for its callback.
					if (!writeDone.await(10, TimeUnit.SECONDS)) {
						return false;
					}
				} catch (InterruptedException e) {
					CommLogger.logException(e);
					return false;
				}
			}
			return true;
		}
	}

	@Override
	public String getDeviceSetting() {
		return device.getAddress();
	}

	@Override
	public boolean setDeviceSetting(String str) {
		// The address is fixed by the device given to the constructor.
		return false;
	}

	@Override
	public InputStream getInputStream() {
		// Null: bytes reach callers only through data listeners.
		return null;
	}

	@Override
	public OutputStream getOutputStream() {
		return null;
	}
}
