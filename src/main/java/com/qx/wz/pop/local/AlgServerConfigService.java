/*
 * Fetches algorithm server configuration as JSON through the inherited cache and SdkService and
 * parses it into AlgServerConfig. Each lookup checks its arguments with validateParams, then
 * builds a ServerConfigKey in which every part not supplied is the wildcard default, so
 * getServerConfigByAppKey("k") asks for ("*", "k", "*"). All methods except
 * getServerConfigWithoutCache read the shared cache first.
 */
package com.qx.wz.pop.local;

import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.AlgServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.util.ApiCommonUtils;

public class AlgServerConfigService extends BaseServerConfigService{

    /**
     * The SdkService is stored in the inherited mSdkService field, which obtainServerConfig calls
     * on every cache miss.
     */
    public AlgServerConfigService(SdkService sdkService){
        this.mSdkService = sdkService ;
    }
    @Override
    public AlgServerConfig getServerConfigByDeviceId(String deviceId) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
    }

    @Override
    public AlgServerConfig getServerConfigByAppKey(String appKey) throws WzException{
        ApiCommonUtils.validateParams(appKey, "appKey");
        return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, DEFAULT_SDK_TYPE)));
    }

    @Override
    public AlgServerConfig getServerConfigBySdkType(String sdkType) throws WzException{
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType)));
    }

    @Override
    public AlgServerConfig getServerConfig(String deviceId, String appKey, String sdkType) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, appKey, sdkType)));
    }

    /**
     * Always goes to the server, and the fresh result then replaces the cached entry for the same
     * key.
     */
    @Override
    public AlgServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        return convertString2ServerConfig(obtainServerConfig(new ServerConfigKey(deviceId, appKey, sdkType)));
    }

    @Override
    public AlgServerConfig getDefaultServerConfig()throws WzException{
        return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
    }

    /**
     * Null or empty input gives a default-constructed AlgServerConfig instead of a parse; the
     * cached JSON for a key is the same text that ServerConfigService parses into its own type.
     */
    private AlgServerConfig convertString2ServerConfig(String serverConfigJson){
        AlgServerConfig serverConfig = new AlgServerConfig();
        if(serverConfigJson != null && !serverConfigJson.isEmpty()){
            serverConfig = JSON.parseObject(serverConfigJson, AlgServerConfig.class);
        }
        return serverConfig;
    }
}
