/*
 * Two static fields shared across the process; DroidPlannerActivity reads device for the
 * receiver's address and socket for its byte stream.
 */
package com.bravinor.store.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * The Bluetooth device the user picked in BluetoothFragment and the RFCOMM socket open to it.
 */
public class BluetoothDataControl {
    public static BluetoothDevice device;
    public static BluetoothSocket socket;
}
