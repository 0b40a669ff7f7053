/*
 * Builds remote service proxies on top of two process-wide POPClient instances, one per protocol.
 * Constructing a factory through getInstance creates the client for the given protocol only if
 * that protocol's static client is still null. The REST client backs the typed getters, whose
 * proxies and config services are cached in static fields on first call. The STRING client backs
 * getService. A factory must therefore have been built with REST before the typed getters are
 * used, and with STRING before getService is used.
 */
package com.qx.wz.pop;

import android.content.Context;

import com.milafen.android.net.POPClient;
import com.milafen.android.net.POPClientPolicy;
import com.qx.wz.pop.local.AlgServerConfigService;
import com.qx.wz.pop.local.ServerConfigService;
import com.qx.wz.pop.rpc.apiService.AppService;
import com.qx.wz.pop.rpc.apiService.DefSdkService;
import com.qx.wz.pop.rpc.apiService.GLSdkService;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;

public class PopApiServiceFactory {

    /**
     * Client created by the first REST construction; later constructions with other keys, secrets
     * or device ids leave it unchanged.
     */
    private static POPClient mPOPClient;
    private static AppService mAppService;
    private static SdkService mSdkService;
    private static ServerConfigService mServerConfigService;
    private static AlgServerConfigService mAlgServerConfigService;
    private static GLSdkService mGLSdkService;
    private static DefSdkService mDefSdkService;
    private static ShadowService mShadowService;
    /**
     * Client for the STRING protocol, used only by getService.
     */
    private static POPClient mStringPopClient;

    private PopApiServiceFactory(Protocol protocol, String appKey, String appSecret, String deviceId, Context context) {
        initPopClient(protocol, appKey, appSecret, deviceId, context);
    }

    /**
     * Returns a new factory on every call, but since all fields are static, every instance shares
     * the same clients and cached proxies.
     */
    public synchronized static PopApiServiceFactory getInstance(Protocol protocol, String appKey, String appSecret, String deviceId, Context context){
        return new PopApiServiceFactory(protocol, appKey, appSecret, deviceId, context);
    }

    public synchronized SdkService getSdkService(){
        if(mSdkService == null) {
            mSdkService = mPOPClient.getProxy(SdkService.class);
        }
        return mSdkService;
    }

    public synchronized AppService getAppService(){
        if(mAppService == null) {
            mAppService = mPOPClient.getProxy(AppService.class);
        }
        return mAppService;
    }

    public synchronized ServerConfigService getServerConfigService(){
        if(mServerConfigService == null) {
            // Both config services wrap the SdkService proxy from getSdkService, so the first call
            // here also creates that proxy when it is still missing.
            mServerConfigService = new ServerConfigService(getSdkService());
        }
        return mServerConfigService;
    }

    public synchronized AlgServerConfigService getAlgServerConfigService(){
        if(mAlgServerConfigService == null){
            mAlgServerConfigService = new AlgServerConfigService(getSdkService());
        }
        return mAlgServerConfigService;
    }

    public synchronized GLSdkService getGLSdkService(){
        if(mGLSdkService == null){
            mGLSdkService = mPOPClient.getProxy(GLSdkService.class);
        }
        return mGLSdkService;
    }

    public synchronized DefSdkService getDefSdkService(){
        if(mDefSdkService == null){
            mDefSdkService = mPOPClient.getProxy(DefSdkService.class);
        }
        return mDefSdkService;
    }

    public synchronized ShadowService getShadowService(){
        if(mShadowService == null){
            mShadowService = mPOPClient.getProxy(ShadowService.class);
        }
        return mShadowService;
    }

    /**
     * Unlike the typed getters, proxies from the STRING client are not cached here; a null class
     * raises RuntimeException before the client is touched.
     */
    public synchronized <Service> Service getService(final Class<Service> service){
        if(service == null)
            throw new RuntimeException("cls is null");
        return mStringPopClient.getProxy(service);
    }

    private void initPopClient(Protocol protocol, String appKey, String appSecret, String deviceId, Context context){
        POPClientPolicy policy;
        // protocol must not be null, since switching on a null enum throws NullPointerException;
        // values other than REST and STRING create no client.
        switch (protocol) {
            case REST:
                if (mPOPClient == null) {
                    // Device id, protocol name and credentials are written onto the object
                    // returned by CLIENT_POLICY.clone(), not onto CLIENT_POLICY itself.
                    policy = POPClientPolicy.CLIENT_POLICY.clone();
                    policy.deviceId = deviceId;
                    policy.protocol = protocol.getProtocolName();
                    policy.appKey = appKey;
                    policy.appSecret = appSecret;
                    mPOPClient = new POPClient(context, policy);
                }
                break;
            case STRING:
                if (mStringPopClient == null) {
                    policy = POPClientPolicy.CLIENT_POLICY.clone();
                    policy.deviceId = deviceId;
                    policy.protocol = protocol.getProtocolName();
                    policy.appKey = appKey;
                    policy.appSecret = appSecret;
                    mStringPopClient = new POPClient(context, policy);
                }
                break;
            default:
                break;
        }


    }
}
