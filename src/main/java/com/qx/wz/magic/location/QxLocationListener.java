/*
 * Three callbacks: a position, a status given as an int code with an Android Bundle of extras, and
 * raw NMEA text.
 */
package com.qx.wz.magic.location;

import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;

/**
 * Receives positions, statuses and NMEA sentences of the high-precision location SDK.
 */
public interface QxLocationListener {

    void onLocationChanged(QxLocation location);

    void onStatusChanged(int status, Bundle extras);

    void onNmeaReceived(String nmea);
}
