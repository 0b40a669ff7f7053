/*
 * Reads general server configuration through the shared cache in two styles: deprecated methods
 * that parse the JSON into ServerConfig, and generic getConfig methods that parse it into whatever
 * class the caller passes. Every method validates the arguments it receives and fills the missing
 * key parts with the wildcard defaults. Except getServerConfigWithoutCache, each method reads the
 * cache before calling the server. A fetch failure surfaces as WzException with code 150 from the
 * base class.
 */
package com.qx.wz.pop.local;

import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.util.ApiCommonUtils;

public class ServerConfigService extends BaseServerConfigService{

    public ServerConfigService(SdkService sdkService){
        this.mSdkService = sdkService ;
    }
    @Override
    @Deprecated
    public ServerConfig getServerConfigByDeviceId(String deviceId) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
    }

    @Override
    @Deprecated
    public ServerConfig getServerConfigByAppKey(String appKey) throws WzException{
        ApiCommonUtils.validateParams(appKey, "appKey");
        return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, DEFAULT_SDK_TYPE)));
    }

    @Override
    @Deprecated
    public ServerConfig getServerConfigBySdkType(String sdkType) throws WzException{
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType)));
    }

    @Override
    @Deprecated
    public ServerConfig getServerConfig(String deviceId, String appKey, String sdkType) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, appKey, sdkType)));
    }

    /**
     * Skips the cache lookup but still stores the fresh result, so later cached calls for this key
     * see it.
     */
    @Override
    @Deprecated
    public ServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        return convertString2ServerCOnfig(obtainServerConfig(new ServerConfigKey(deviceId, appKey, sdkType)));
    }

    @Override
    @Deprecated
    public ServerConfig getDefaultServerConfig()throws WzException{
        return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
    }

    /**
     * Null or empty JSON yields an empty ServerConfig rather than a parse result.
     */
    @Deprecated
    private ServerConfig convertString2ServerCOnfig(String serverConfigJson){
        ServerConfig serverConfig = new ServerConfig();
        if(serverConfigJson != null && !serverConfigJson.isEmpty()){
            serverConfig = JSON.parseObject(serverConfigJson, ServerConfig.class);
        }
        return serverConfig;
    }

    /**
     * The generic variants return Object, so callers cast the result to the class they passed in.
     */
    public Object getDefaultConfig(Class<?> clazz)throws WzException{
        return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE), clazz);
    }

    public Object getConfigBySdkType(String sdkType, Class<?> clazz)throws WzException{
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        // Example: getConfigBySdkType("t", Foo.class) builds key ("*", "*", "t"), fetches or
        // reuses its JSON, and parses it into a Foo.
        return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType), clazz);
    }

    public Object getConfigByAppKeyAndSdkType(String appKey, String sdkType, Class<?> clazz) throws WzException{
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");
        // Only the device id is left as the wildcard here; none of the generic methods is keyed by
        // device id alone.
        return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, sdkType), clazz);
    }

    public Object getConfigByAllConditions(String deviceId, String appKey, String sdkType, Class<?> clazz) throws WzException{
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        return getConfigFromService(new ServerConfigKey(deviceId, appKey, sdkType), clazz);
    }

    /**
     * Unlike convertString2ServerCOnfig, this has no empty check; it relies on obtainServerConfig
     * returning only non-empty text, which the base class enforces by throwing otherwise.
     */
    private Object getConfigFromService(ServerConfigKey serverConfigKey, Class<?> clazz)throws WzException{
        return JSON.parseObject(obtainServerConfigWithCache(serverConfigKey), clazz);
    }
}
