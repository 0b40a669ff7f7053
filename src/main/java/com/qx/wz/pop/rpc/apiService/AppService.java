/*
 * Annotated RPC interface: the @API name selects the remote method and @APIParameter names each
 * argument.
 */
package com.qx.wz.pop.rpc.apiService;

import com.milafen.android.net.annotation.API;
import com.milafen.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.result.Result;

/**
 * POP API that collects the app's warning logs.
 */
public interface AppService {

    /**
     * Sends one SdkLogInfo and returns the generic Result.
     */
    @API("sdk.appLog.addAppLogInfo")
    Result addAppLogInfo(@APIParameter("sdkLogInfo") SdkLogInfo sdkLogInfo);
}
