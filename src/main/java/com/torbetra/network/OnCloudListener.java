/*
 * Callback contract for raw packets, given with their connection id, byte count, type and version,
 * and for request results and status text.
 */
package com.torbetra.network;

/**
 * Receives the cloud link's packets, the results of its requests and its status messages.
 */
public interface OnCloudListener {
    void onReceive(int connid, int nbyte, int type, byte[] data, int mainVer);

    void onResults(int connid, String searchdev, int code);

    void onStatusChanaged(String msg, int code);
}
