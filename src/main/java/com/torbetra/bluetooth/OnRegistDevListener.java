/*
 * Callback with one method that receives an integer result code and a message string.
 */
package com.torbetra.bluetooth;

public abstract interface OnRegistDevListener {
    public abstract void OnRegistDevResult(int resultCode, String message);
}
