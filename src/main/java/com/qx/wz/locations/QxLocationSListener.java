package com.qx.wz.locations;

import com.qx.wz.common.bean.QxLocation;

/**
 * Callbacks for device data, location fixes, NMEA sentences and status changes.
 */
public interface QxLocationSListener {

    /**
     * msgType tells what data holds (DeviceConstant.SOURCE_RAW_DATA or SOURCE_HIGH_ACCURACY).
     */
    void onDeviceDataChanged(byte[] data, int msgType);

    void onLocationChanged(QxLocation location);

    void onNmeaChanged(String nmea);

    void onStatusChanged(int status, String message);

}
