/*
 * A stateless wrapper that forwards every call to the SDK's network watcher. init hands it the
 * context, and getIntance returns one shared wrapper. Callbacks pass straight through, since
 * NetworkChangedCallback extends the SDK's callback type.
 */
package com.milafen.android.common.util.network;

import android.content.Context;

/**
 * The milafen face of the SDK's network watcher (com.qx.wz.util.internal.net.NetworkManager).
 */
public class NetworkManager {

    private static volatile NetworkManager sManager;

    public static void init(Context context) {
        com.qx.wz.util.internal.net.NetworkManager.init(context);
    }

    public static NetworkManager getIntance() {
        // The SDK's instance is fetched first and its result is not kept.
        com.qx.wz.util.internal.net.NetworkManager.getIntance();
        // Double-checked creation on a volatile field, so all threads get one wrapper.
        if (sManager == null) {
            synchronized (NetworkManager.class) {
                if (sManager == null) {
                    sManager = new NetworkManager();
                }
            }
        }
        return sManager;
    }

    public void registerCallback(NetworkChangedCallback callback) {
        // Each call fetches the SDK instance again, because the wrapper keeps no reference.
        com.qx.wz.util.internal.net.NetworkManager.getIntance().registerCallback(callback);
    }

    public void unregisterCallback(NetworkChangedCallback callback) {
        com.qx.wz.util.internal.net.NetworkManager.getIntance().unregisterCallback(callback);
    }

    public boolean isNetworkAvailable() {
        return com.qx.wz.util.internal.net.NetworkManager.getIntance().isNetworkAvailable();
    }
}
