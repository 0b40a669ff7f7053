/*
 * Four receiver link states, including a reconnect in progress and a successful reconnect.
 */
package com.torbetra.model;

/**
 * State of the link to the receiver.
 */
public enum BtConnectStatus {
    Connected, Disconnected, ReConnecting, ReConnectSuc
}
