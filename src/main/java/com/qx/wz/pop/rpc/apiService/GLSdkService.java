package com.qx.wz.pop.rpc.apiService;

/**
 * POP API of another SDK line; the RTCM SDK calls none of its methods.
 */
public interface GLSdkService {
}
