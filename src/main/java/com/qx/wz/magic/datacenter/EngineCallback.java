/*
 * Receives what the engine reports: fixes, status codes with extras, NMEA sentences, network
 * connect status and device ids.
 */
package com.qx.wz.magic.datacenter;

import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.utils.NetUtil;

public interface EngineCallback {
    void onLocation(QxLocation location);
    void onStatus(int status, Bundle bundle);
    void onNmea(String nmea);
    void onConnectStatus(NetUtil.ConnectStatus connectStatus);
    void onDeviceId(String deviceId);
}
