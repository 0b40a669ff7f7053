/*
 * RPC interface with four upload calls, each returning a generic Result; three of them take lists,
 * so one call can carry many records.
 */
package com.qx.wz.pop.rpc.apiService;

import com.milafen.android.net.annotation.API;
import com.milafen.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;

/**
 * POP API that keeps a device's tracks, positions, cloud logs and traffic counts.
 */
public interface ShadowService {

    /**
     * Sends one Track per call.
     */
    @API("sdk.track.createTrack")
    Result uploadTrack(@APIParameter("track") Track track);

    /**
     * The whole list goes out in one call, and nothing here limits its size.
     */
    @API("sdk.cloudLog.createCloudLogs")
    Result uploadCloudLogs(@APIParameter("cloudLogs") List<CloudLog> cloudLogs);

    @API("sdk.waypoint.createWaypoints")
    Result uploadWaypoints(@APIParameter("waypoints") List<Waypoint> waypoints);

    /**
     * Each NetworkFlow holds the byte count of one category.
     */
    @API("sdk.networkFlow.createNetworkFlows")
    Result uploadNetworkFlows(@APIParameter("networkFlows") List<NetworkFlow> networkFlows);
}
