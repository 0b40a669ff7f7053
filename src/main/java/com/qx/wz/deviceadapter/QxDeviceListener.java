/*
 * Callback set on a receiver link. UsbIOManager, for one, reports a read failure through
 * onStatusChanged with a status code and text.
 */
package com.qx.wz.deviceadapter;

import com.qx.wz.common.bean.QxLocation;

/**
 * Events of a receiver link: status codes (QxSdkStatus), raw bytes, NMEA sentences, positions
 * and the device id.
 */
public interface QxDeviceListener {

    void onStatusChanged(int status, String message);

    void onDataChanged(byte[] rawData, int msgType);

    void onNmeaChanged(String nmeaData, boolean isGpgga);

    void onLocationChanged(QxLocation location);

    void onReportDeviceId(String deviceId);
}
