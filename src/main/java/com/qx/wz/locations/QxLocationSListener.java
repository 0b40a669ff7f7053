package com.qx.wz.locations;

import com.qx.wz.common.bean.QxLocation;

/**
 * Callbacks for device data, location fixes, NMEA sentences and status changes.
 */
public interface QxLocationSListener {

    /**
     * length gives the count of valid bytes in data.
     */
    void onDeviceDataChanged(byte[] data, int length);

    void onLocationChanged(QxLocation location);

    void onNmeaChanged(String nmea);

    void onStatusChanged(int status, String message);

}
