/*
 * A no-argument callback with one method, so a lambda can implement it.
 */
package com.torbetra.hpcdif;

/**
 * Told when the differential server link starts transmitting.
 */
public interface OnServerConnectedListener {
    void OnServerConnected();
}
