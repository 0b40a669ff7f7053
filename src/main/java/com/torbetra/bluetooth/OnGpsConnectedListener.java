/*
 * result is false when no answer came; one method, so a lambda fits.
 */
package com.torbetra.bluetooth;

/**
 * Told whether the receiver answered after the link opened.
 */
public interface OnGpsConnectedListener {
    void OnGpsConnected(boolean result);
}
