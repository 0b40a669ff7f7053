/*
 * Callbacks for a rover link: data to forward, every raw read, and the loss of the base station.
 */
package com.torbetra.hpcdif;

/**
 * Receives the data of a rover's differential server link.
 */
public interface OnDataTransmitListener {
    /** Differential data ready to forward to the receiver. */
    void onRTKReceive(byte[] data, boolean isFIX);

    /** Each raw read from the server; false when nothing arrived in time. */
    void onHPCReceive(byte[] data, boolean isFIX);

    void onBaseStationDisconnect();
}
