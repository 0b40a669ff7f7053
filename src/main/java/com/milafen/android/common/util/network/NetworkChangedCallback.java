package com.milafen.android.common.util.network;

/**
 * Told by NetworkManager when the network comes or goes.
 */
public interface NetworkChangedCallback extends com.qx.wz.util.internal.net.NetworkChangedCallback {
}
