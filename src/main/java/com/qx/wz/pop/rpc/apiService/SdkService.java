/*
 * RPC interface whose @API names select the remote methods, with each argument named by
 * @APIParameter.
 */
package com.qx.wz.pop.rpc.apiService;

import com.milafen.android.net.annotation.API;
import com.milafen.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.SDKVersionResult;

/**
 * POP API of the SDK core: NTRIP accounts and the server-pushed config.
 */
public interface SdkService {

    /**
     * Asks for an NTRIP account for one device id and device type.
     */
    @API("sdk.dsk.acquireDsk")
    NtripAccountResult acquireDsk(@APIParameter("deviceId") String deviceId, @APIParameter("deviceType") String deviceType);

    /**
     * Fetches the config for one SDK type, app key and device.
     */
    @API("sdk.core.getSdkServerConfig")
    SDKVersionResult getServerConfig(@APIParameter("sdkType") String sdkType, @APIParameter("appKey") String appKey,
                                     @APIParameter("deviceId") String deviceId);
}
