package com.torbetra.bluetooth;

/**
 * Callback given the current retry count when a request timeout fires.
 */
public interface ConnectPerformer$OnTimeout {
    void notifyTimeOut(int count);
}
