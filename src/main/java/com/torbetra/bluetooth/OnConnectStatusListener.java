/*
 * A one-method callback that takes a BtConnectStatus; it fits a lambda.
 */
package com.torbetra.bluetooth;

import com.torbetra.model.BtConnectStatus;

/**
 * Told each change of the receiver link's state.
 */
public interface OnConnectStatusListener {
    void OnConnectStatus(BtConnectStatus status);
}
