/*
 * Callback with one no-argument method, called when the differential server link stops.
 */
package com.torbetra.hpcdif;

/**
 * Told when the differential server link is stopped.
 */
public interface OnServerDisConnectedListener {
    void onServerDisConnected();
}
