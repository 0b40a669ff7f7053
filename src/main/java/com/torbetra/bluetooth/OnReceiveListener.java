/*
 * One callback for each batch of received bytes; a lambda can implement it.
 */
package com.torbetra.bluetooth;

/**
 * Receives the raw bytes read from the receiver link.
 */
public interface OnReceiveListener {
    void onReceive(byte[] bytes);
}
