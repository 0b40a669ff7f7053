/*
 * Stores cloud logs through the base cloud-log service, with no server config, so no level
 * threshold applies. closeDataManager shuts down both base services and clears the singleton
 * instance.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;

public class GeneralDataManager extends BaseDataManager {

    private Context mContext;

    private String mAppKey;

    private Long mTrackId;

    private String mDeviceId;

    /**
     * Set by the first factory call and cleared by closeDataManager.
     */
    private static GeneralDataManager mGeneralDataManager;


    private GeneralDataManager(Context context, String name, String password, String hardwareId, Long globalTrackId,
                               WzSdkType wzLittleCornerPlatformSdkType) {
        mContext = context;

        mAppKey = name;

        mDeviceId = hardwareId;

        mTrackId = globalTrackId;

        // Passes a null server config, so both services are configured from the SDK type and
        // mServerConfig stays null.
        initBaseDataService(context, name, password, hardwareId, globalTrackId, wzLittleCornerPlatformSdkType, null);

    }

    /**
     * Calls after the first return the existing instance, so their arguments are ignored.
     */
    public static synchronized GeneralDataManager getGeneralDataManager(Context context, String name,
                                                                        String password, String hardwareId, Long globalTrackId,
                                                                        WzSdkType wzLittleCornerPlatformSdkType) {
        if (mGeneralDataManager == null) {
            mGeneralDataManager = new GeneralDataManager(context, name,
                    password, hardwareId, globalTrackId, wzLittleCornerPlatformSdkType);
        }
        return mGeneralDataManager;
    }

    @Override
    public void saveNetworkFlow(String deviceId, String category, long flowSize, String extra) throws Exception {

    }

    @Override
    public void saveCloudLog(String content, String source, long timestamp) throws Exception {
        // Forwards the legacy content, source and timestamp form without any level check.
        mWzCloudLogService.insertCloudLog(content, source, timestamp);
    }

    @Override
    public void saveCloudLog(String tag, CloudLogLevel level, String msg, long time) throws Exception {
        // mServerConfig is null for this class, so any non-null level is stored.
        if (level != null && (mServerConfig == null || level.getValue() >= mServerConfig.getCloudLogUploadLevel())) {
            mWzCloudLogService.insertCloudLog(tag, msg, time);
        }
    }

    @Override
    public void closeDataManager() throws Exception {
        // Services are quit before the reference is cleared; if a quit throws, the singleton stays
        // set and the factory returns it again.
        mWzCloudLogService.quit();
        mWzNetworkFlowService.quit();
        mGeneralDataManager = null;
    }
}
