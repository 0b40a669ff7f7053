/*
 * A no-argument, one-method callback that can be written as a lambda.
 */
package com.torbetra.bluetooth;

/**
 * Told when the receiver link is closed.
 */
public interface OnDisConnectedListener {
    void onDisConnected();
}
