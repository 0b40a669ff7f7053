/*
 * Two callbacks with no arguments, one for each change in link state.
 */
package com.bravinor.store.lib.util.api;

/**
 * Told when the link to the drone service comes up or goes down.
 */
public interface ApiListener {
    void onApiConnected();

    void onApiDisconnected();
}
