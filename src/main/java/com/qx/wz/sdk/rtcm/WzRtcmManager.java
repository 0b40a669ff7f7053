/*
 * Contract for a manager that registers RTCM listeners for a latitude/longitude, forwards GGA
 * sentences, takes server configuration, exposes its account and closes.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Map;

/**
 * Interact with RTCM data.
 */
public interface WzRtcmManager {

    void requestRtcmUpdate(WzRtcmListener listener, double lat, double lon, Map<String, String> authParams) throws Exception;

    void removeUpdate(WzRtcmListener listener) throws Exception;

    void setServerConfig(ServerConfig config);

    void sendGGA(String msg) throws Exception;

    void close();

    WzRtcmAccount getRtcmAccount();
}
