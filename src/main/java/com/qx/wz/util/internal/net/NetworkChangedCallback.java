/*
 * Single callback with a flag telling whether a network is available.
 */
package com.qx.wz.util.internal.net;

/**
 * Told by NetworkManager when the network comes or goes.
 */
public interface NetworkChangedCallback {
    void onNetworkChanged(boolean isAvailable);
}
