/*
 * Single callback that delivers bytes read from a port along with a length.
 */
package com.torbetra.uart;

/**
 * Receives the bytes read from a serial port.
 */
public interface OnUartListener {
    void onReceive(byte[] bytes, int len);
}
