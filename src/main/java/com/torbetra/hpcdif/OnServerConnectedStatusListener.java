/*
 * Each step reaches the one method with both its numeric code and a readable text.
 */
package com.torbetra.hpcdif;

/**
 * Told each step of a connection to a differential server, as a code and a text (1xx progress, 200 connected, 201 disconnected).
 */
public interface OnServerConnectedStatusListener {
    void onStatusChanaged(int status, String msg);
}
