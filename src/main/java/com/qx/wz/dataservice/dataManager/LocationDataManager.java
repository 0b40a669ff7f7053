/*
 * Stores locations, cloud logs and network-flow records through three services built at
 * construction. Its server config is always null, so every service is configured from the SDK type
 * and the level filter in saveCloudLog never drops a non-null level. closeDataManager quits all
 * three services, then clears the instance so the next factory call rebuilds it.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.milafen.android.common.beans.WzOutLocation;
import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataOperation.WzLocationService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

public class LocationDataManager extends BaseDataManager {

    private Context mContext;

    private String mAppKey;


    /**
     * Held by the synchronized factory; null before the first call and after closeDataManager.
     */
    private static LocationDataManager mLocationDataManager;

    private WzLocationService mWzLocationService;


    private LocationDataManager(Context context, String name, String password, String hardwareId, Long globalTrackId,
                                WzSdkType wzLittleCornerPlatformSdkType) {
        mContext = context;

        mAppKey = name;

        // A null config here sends initDataService down the SDK-type branch for each service.
        initDataService(context, name, password, hardwareId, globalTrackId,
                wzLittleCornerPlatformSdkType, null);

    }

    /**
     * The first call's arguments fix the instance; later calls just return it.
     */
    public static synchronized LocationDataManager getLocationDataManager(Context context, String name,
                                                                          String password, String hardwareId, Long globalTrackId,
                                                                          WzSdkType wzLittleCornerPlatformSdkType) {
        if (mLocationDataManager == null) {
            mLocationDataManager = new LocationDataManager(context, name,
                    password, hardwareId, globalTrackId, wzLittleCornerPlatformSdkType);
        }
        return mLocationDataManager;
    }

    public void saveLocation(WzOutLocation wzOutLocation) throws Exception {
        // Delegates directly to the location service with no filtering.
        mWzLocationService.insertLocation(wzOutLocation);
    }

    @Override
    public void saveCloudLog(String content, String source, long timestamp) throws Exception {
        // Stores the legacy-format log with no level check.
        mWzCloudLogService.insertCloudLog(content, source, timestamp);
    }

    @Override
    public void saveCloudLog(String tag, CloudLogLevel level, String msg, long time) throws Exception {
        // mServerConfig is null for this class, so every non-null level is stored.
        if (level != null && (mServerConfig == null
                || level.getValue() >= mServerConfig.getCloudLogUploadLevel())) {
            mWzCloudLogService.insertCloudLog(tag, msg, time);
        }
    }

    @Override
    public void saveNetworkFlow(String deviceId, String category, long flowSize, String extra) throws Exception {
        // Unlike GeneralDataManager, this manager forwards network-flow records to its service.
        mWzNetworkFlowService.insertNetworkFlow(deviceId, category, flowSize, extra);
    }

    @Override
    public void closeDataManager() throws Exception {
        // Services are quit in order: network flow, cloud log, then location. An exception from
        // any quit skips the rest and leaves the singleton set.
        mWzNetworkFlowService.quit();
        mWzCloudLogService.quit();
        mWzLocationService.quit();
        mLocationDataManager = null;
    }

    /**
     * 初始数据库服务
     */
    protected void initDataService(Context context, String name, String password, String hardwareId,
                                   Long globalTrackId, WzSdkType wzLittleCornerPlatformSdkType,
                                   ServerConfig serverConfig) {
        // The base services are built first, then the location service, each only if it is still
        // null.
        initBaseDataService(context, name, password, hardwareId, globalTrackId,
                wzLittleCornerPlatformSdkType, serverConfig);
        if (mWzLocationService == null) {
            if (serverConfig == null) {
                mWzLocationService = new WzLocationService(context, name, password, globalTrackId,
                        hardwareId, wzLittleCornerPlatformSdkType);
            } else {
                mWzLocationService = new WzLocationService(context, name, password, globalTrackId,
                        hardwareId, serverConfig);
            }
        }
    }
}
