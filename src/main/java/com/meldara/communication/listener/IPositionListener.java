/*
 * Callback interface that is handed a GpsPoint through onReceived.
 */
package com.meldara.communication.listener;

import com.meldara.communication.object.GpsPoint;

public interface IPositionListener {
    void onReceived(GpsPoint gpsPoint);
}
