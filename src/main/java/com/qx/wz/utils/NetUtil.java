/*
 * Reads the active network from ConnectivityManager to tell whether it is connected and to
 * classify it. A static listener list and at most one broadcast receiver back this: on each
 * connectivity broadcast the receiver computes the status once and passes it to every listener.
 * Register the receiver once. Unregistering removes it and drops all listeners, so listeners must
 * be added again after the next register.
 */
package com.qx.wz.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity state and a broadcast receiver that tells listeners when it changes.
 */
public class NetUtil {

    public enum ConnectStatus {
        NO_CONNECTED, NO_NETWORK, WIFI, MOBILE, MOBILE_UNKNOWN, OTHER
    }

    public interface NetConnChangedListener {
        void onNetConnChanged(ConnectStatus connectStatus);
    }

    /**
     * A copy-on-write list lets listeners be added while a broadcast is iterating over it.
     */
    private static final List<NetConnChangedListener> sListeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver sReceiver;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network, which every check below treats as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static ConnectStatus getConnectStatus(Context context) {
        NetworkInfo info = activeInfo(context);
        // The order matters. No active network gives NO_NETWORK, and one that exists but isn't
        // connected gives NO_CONNECTED. Then come Wi-Fi and mobile, and OTHER for any remaining
        // type.
        if (info == null) {
            return ConnectStatus.NO_NETWORK;
        }
        if (!info.isConnected()) {
            return ConnectStatus.NO_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectStatus.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // A mobile link whose subtype is NETWORK_TYPE_UNKNOWN becomes MOBILE_UNKNOWN; any
            // known subtype becomes MOBILE.
            return info.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN ? ConnectStatus.MOBILE_UNKNOWN : ConnectStatus.MOBILE;
        }
        return ConnectStatus.OTHER;
    }

    public static void addNetConnChangedListener(NetConnChangedListener listener) {
        // Duplicates and null are ignored, so each listener is told once per broadcast.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void registerNetConnChangedReceiver(Context context) {
        // A non-null receiver means one is already registered, so a second call does nothing.
        if (context == null || sReceiver != null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The status is computed once per broadcast and shared by all listeners.
                ConnectStatus status = getConnectStatus(c);
                for (NetConnChangedListener l : sListeners) {
                    l.onNetConnChanged(status);
                }
            }
        };
        // Registering on the application context ties the receiver to the process rather than to
        // the caller's component.
        context.getApplicationContext().registerReceiver(sReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetConnChangedReceiver(Context context) {
        if (context == null || sReceiver == null) {
            return;
        }
        try {
            // IllegalArgumentException, which Android throws for a receiver that isn't registered,
            // is ignored so the state below is still reset.
            context.getApplicationContext().unregisterReceiver(sReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        sReceiver = null;
        // The listeners are dropped together with the receiver.
        sListeners.clear();
    }
}
