/*
 * Callback interface with two hooks: onStart when an attempt begins and onResult with its success
 * flag.
 */
package com.meldara.communication.listener;

public interface IReconnectListener {
    void onStart();
    void onResult(boolean success);
}
