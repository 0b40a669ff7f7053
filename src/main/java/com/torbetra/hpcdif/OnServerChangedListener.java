/*
 * Adapter: implementers write only onServerStatusChanged, and the default onChange turns each raw
 * report into that call. The change time, current time, carrier and network arguments are dropped.
 */
package com.torbetra.hpcdif;

/**
 * Told when the differential server link goes online, fails or goes offline; the raw reports of
 * HpcNetDifComm are mapped onto a ServerStatus.
 */
public interface OnServerChangedListener extends HpcNetDifComm.OnServerConnectionChangedListener {

    void onServerStatusChanged(boolean isConnecting, ServerStatus status);

    @Override
    default void onChange(int status, String changeTime, String now, int carrier, int networkStatus) {
        // Online maps to LOGGED_IN, exception to ERROR and offline to OFFLINE; any other code maps
        // to UNKNOWN.
        ServerStatus s = status == HpcNetDifComm.STATUS_ONLINE ? ServerStatus.LOGGED_IN
                : status == HpcNetDifComm.STATUS_EXCEPTION ? ServerStatus.ERROR
                : status == HpcNetDifComm.STATUS_OFFLINE ? ServerStatus.OFFLINE : ServerStatus.UNKNOWN;
        // isConnecting is true only for the exception status; every other status passes false.
        onServerStatusChanged(status == HpcNetDifComm.STATUS_EXCEPTION, s);
    }
}
