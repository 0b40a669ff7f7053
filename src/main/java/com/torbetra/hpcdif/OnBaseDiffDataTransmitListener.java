/*
 * Three callbacks for a base station: data read from the HPC side, data read from the server, and
 * a duplicate base-station report.
 */
package com.torbetra.hpcdif;

/**
 * Told about a base station's upload link to the differential server.
 */
public interface OnBaseDiffDataTransmitListener {
    void onHPCReceive(byte[] data, boolean isFIX);

    void onServerReceive(byte[] data, boolean isFIX);

    void onBaseStationDuplicate();
}
