/*
 * Holds the lookup shared by both config services: a static map from ServerConfigKey to the raw
 * config JSON, filled by fetches through the subclass's SdkService. obtainServerConfigWithCache
 * returns the stored string when present and otherwise delegates to obtainServerConfig. That
 * method calls the server and stores only successful results. Because the map is static, every
 * subclass and instance reads and writes the same entries.
 */
package com.qx.wz.pop.local;

import android.text.TextUtils;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.BaseServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.rpc.result.SDKVersionResult;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseServerConfigService {
    private static String WILDCARD = "*";

    //统一默认替代符号
    public static String DEFAULT_DEVICE_ID = WILDCARD;
    public static String DEFAULT_APP_KEY =WILDCARD;
    public static String DEFAULT_SDK_TYPE = WILDCARD;

    public SdkService mSdkService;

    /**
     * Lookups depend on ServerConfigKey's equals and hashCode; nothing here removes entries.
     */
    private static Map<ServerConfigKey, String> serverConfigMap = new HashMap<ServerConfigKey, String>();

    public abstract BaseServerConfig getServerConfigByDeviceId(String deviceId) throws WzException;
    public abstract BaseServerConfig getServerConfigByAppKey(String appKey) throws WzException;
    public abstract BaseServerConfig getServerConfigBySdkType(String sdkType) throws WzException;
    public abstract BaseServerConfig getServerConfig(String deviceId, String appKey, String sdkType) throws WzException;
    public abstract BaseServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType) throws WzException;
    public abstract BaseServerConfig getDefaultServerConfig() throws WzException;

    public String obtainServerConfigWithCache(ServerConfigKey serverConfigKey) throws WzException {

        String result = serverConfigMap.get(serverConfigKey);
        if (result == null) {
            return obtainServerConfig(serverConfigKey);
        }
        return result;
    }

    public String obtainServerConfig(ServerConfigKey serverConfigKey) throws WzException {
        // The remote call takes sdkType, appKey, deviceId in that order, the reverse of the key's
        // constructor order.
        SDKVersionResult sdkVersionResult = mSdkService.getServerConfig(serverConfigKey.getSdkType(), serverConfigKey.getAppKey(), serverConfigKey.getDeviceId());
        // A null result, a non-zero code or empty config text all raise WzException with code 150,
        // and nothing is cached for that key.
        if (sdkVersionResult != null && sdkVersionResult.getCode() == 0 && !TextUtils.isEmpty(sdkVersionResult.getServerConfig())) {
            String result = sdkVersionResult.getServerConfig();
            serverConfigMap.put(serverConfigKey, sdkVersionResult.getServerConfig());
            return result;
        } else {
            throw new WzException(ServerErrorCode.FAIL_TO_GET_SERVER_CONFIG_ERROR.getCode(), "Error happens to get server config.");
        }
    }
}
