/*
 * Base for the singleton data managers that persist cloud logs and network-flow records. Subclass
 * constructors call initBaseDataService once to build the two shared services, then implement the
 * save and close operations on top of them. mServerConfig is for subclasses to set, and their
 * level-filtered saveCloudLog reads it.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataOperation.WzCloudLogService;
import com.qx.wz.dataservice.dataOperation.WzNetworkFlowService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

public abstract class BaseDataManager {

    protected WzCloudLogService mWzCloudLogService;
    protected WzNetworkFlowService mWzNetworkFlowService;
    /**
     * Left null unless a subclass assigns it; a null value lets every non-null log level through
     * the subclasses' filters.
     */
    protected ServerConfig mServerConfig;

    /**
     * 存储CloudLog
     */
    @Deprecated
    public abstract void saveCloudLog(String content, String source, long timestamp) throws Exception;

    /**
     * Level-aware variant: implementations compare level against the server's upload level before
     * storing.
     */
    public abstract void saveCloudLog(String tag, CloudLogLevel level, String msg, long time) throws Exception;

    /**
     * 存储网络流量
     */
    public abstract void saveNetworkFlow(String deviceId, String category, long flowSize, String extra) throws Exception;

    /**
     * 释放资源
     */
    public abstract void closeDataManager() throws Exception;

    /**
     * 初始数据库服务
     */
    protected void initBaseDataService(Context context, String name, String password, String hardwareId,
                                       Long globalTrackId, WzSdkType wzLittleCornerPlatformSdkType, ServerConfig serverConfig) {
        // Each service is built only while it is still null, so a repeat call keeps the existing
        // services and ignores the new arguments.
        if (mWzNetworkFlowService == null) {
            // With no server config, the SDK type configures the service; otherwise the config is
            // passed and the SDK type goes unused.
            if (serverConfig == null) {
                mWzNetworkFlowService = new WzNetworkFlowService(context, name, password, globalTrackId,
                        hardwareId, wzLittleCornerPlatformSdkType);
            } else {
                mWzNetworkFlowService = new WzNetworkFlowService(context, name, password, globalTrackId,
                        hardwareId, serverConfig);
            }
        }
        if (mWzCloudLogService == null) {
            if (serverConfig == null) {
                mWzCloudLogService = new WzCloudLogService(context, name, password, globalTrackId,
                        hardwareId, wzLittleCornerPlatformSdkType);
            } else {
                mWzCloudLogService = new WzCloudLogService(context, name, password, globalTrackId,
                        hardwareId, serverConfig);
            }
        }
    }


}
