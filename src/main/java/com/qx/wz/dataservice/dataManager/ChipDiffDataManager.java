/*
 * Builds the cloud-log, network-flow and location services once and stores cloud logs filtered by
 * the server's upload level. A factory call creates the instance the first time, later calls
 * return it whatever their arguments, and getInstance returns it without creating one.
 * closeDataManager drops the instance so that the next factory call builds a fresh one.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.milafen.android.common.beans.WzOutLocation;
import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataOperation.WzLocationService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

public class ChipDiffDataManager extends BaseDataManager {

    private Context mContext;

    private String mAppKey;

    /**
     * Shared by all factory overloads and getInstance; access is guarded by the class lock through
     * the synchronized static methods.
     */
    private static ChipDiffDataManager mChipDiffDataManager;

    private WzLocationService mWzLocationService;


    private ChipDiffDataManager(Context context, String name, String password, String hardwareId, Long globalTrackId,
                                WzSdkType wzLittleCornerPlatformSdkType, ServerConfig serverConfig) {
        mContext = context;

        mAppKey = name;

        // This is the only manager shown that keeps the server config, which drives the level
        // filter in saveCloudLog.
        mServerConfig = serverConfig;

        initDataService(context, name, password, hardwareId, globalTrackId,
                wzLittleCornerPlatformSdkType, serverConfig);

    }

    /**
     * The first call constructs the instance; later calls return it unchanged and ignore their
     * arguments, even a different serverConfig.
     */
    public static synchronized ChipDiffDataManager getChipDiffDataManager(Context context, String name,
                                                                          String password, String hardwareId, Long globalTrackId,
                                                                          WzSdkType wzLittleCornerPlatformSdkType, ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            mChipDiffDataManager = new ChipDiffDataManager(context, name,
                    password, hardwareId, globalTrackId, wzLittleCornerPlatformSdkType, serverConfig);
        }
        return mChipDiffDataManager;
    }

    /**
     * 获取实例
     *
     * @param serverConfig 用来判断日志保存的级别
     */
    public static synchronized ChipDiffDataManager getChipDiffDataManager(Context context, String name,
                                                                          String password, String hardwareId, Long globalTrackId,
                                                                          ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            // Passes a null SDK type, so when serverConfig is also null the services are created
            // with a null SDK type.
            mChipDiffDataManager = new ChipDiffDataManager(context, name,
                    password, hardwareId, globalTrackId, null, serverConfig);
        }
        return mChipDiffDataManager;
    }

    /**
     * Returns null until a factory method has run, and again after closeDataManager.
     */
    public static synchronized ChipDiffDataManager getInstance() {
        return mChipDiffDataManager;
    }


    @Override
    public void saveCloudLog(String content, String source, long timestamp) throws Exception {
    }

    public void saveCloudLog(String content, String source, long timestamp, Date date) throws Exception {
    }

    public void saveLocation(WzOutLocation wzOutLocation) throws Exception {
    }

    @Override
    public void saveNetworkFlow(String deviceId, String category, long flowSize, String extra) throws Exception {
    }

    @Override
    public void saveCloudLog(String tag, CloudLogLevel level, String msg, long time) throws Exception {
        // mServerConfig comes from the constructor argument; if it was null every non-null level
        // is stored.
        if (level != null && (mServerConfig == null
                || level.getValue() >= mServerConfig.getCloudLogUploadLevel())) {
            // Example: with an upload level of 3, WARNING (3) and ERROR (4) are stored, while
            // DEBUG (1) and INFO (2) are dropped.
            mWzCloudLogService.insertCloudLog(tag, msg, time);
        }
    }

    @Override
    public void closeDataManager() throws Exception {
        // Only the static reference is cleared; a later factory call then constructs a new
        // instance whose null service fields are rebuilt.
        mChipDiffDataManager = null;
    }

    /**
     * 初始数据库服务
     */
    protected void initDataService(Context context, String name, String password, String hardwareId,
                                                                       Long globalTrackId, WzSdkType wzLittleCornerPlatformSdkType,
                                   ServerConfig serverConfig) {
        initBaseDataService(context, name, password, hardwareId, globalTrackId,
                wzLittleCornerPlatformSdkType, serverConfig);
        // The base services are created first, then the location service with the same choice
        // between config and SDK type; the null check keeps any existing service.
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
