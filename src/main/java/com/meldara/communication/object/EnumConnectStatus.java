/*
 * Four connection states with no attached codes, from NO_CONNECT to RECONNECTING.
 */
package com.meldara.communication.object;

public enum EnumConnectStatus {
    NO_CONNECT,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}
