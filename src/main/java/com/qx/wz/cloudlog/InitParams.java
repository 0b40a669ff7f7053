/*
 * Read-only holder of the settings CloudLogManager.init needs: context, app credentials, device
 * id, the track id stamped on stored logs, the SDK type and the upload batch limit. Values are set
 * on the mutable Builder and copied field by field by the private constructor, so later Builder
 * changes do not affect an instance already built. Nothing is validated here. CloudLogUploader
 * checks the context and strings, and the manager replaces a limit of zero or less with 20.
 */
package com.qx.wz.cloudlog;

import android.content.Context;

import com.qx.wz.common.code.SdkType;

public final class InitParams {
    private Context context;
    private String appKey;
    private String appSecret;
    private String deviceId;
    /**
     * Compared with each stored log's tid; rows from any other track id are deleted instead of
     * uploaded.
     */
    private long trackId;
    /**
     * Must equal Config.sCurrentSdkType, or the manager ignores init and close.
     */
    private SdkType sdkType;
    /**
     * Batch size for each upload round; left unset it is 0, which the manager treats as 20.
     */
    private int limit;


    private InitParams(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        deviceId = builder.deviceId;
        trackId = builder.trackId;
        sdkType = builder.sdkType;
        limit = builder.limit;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getTrackId() {
        return trackId;
    }

    public SdkType getSdkType() {
        return sdkType;
    }

    public int getLimit() {
        return limit;
    }


    public static final class Builder {
        private Context context;
        private String appKey;
        private String appSecret;
        private String deviceId;
        private long trackId;
        private SdkType sdkType;
        private int limit;

        public Builder() {
        }

        public Builder setContext(Context val) {
            context = val;
            return this;
        }

        public Builder setAppKey(String val) {
            appKey = val;
            return this;
        }

        public Builder setAppSecret(String val) {
            appSecret = val;
            return this;
        }

        public Builder setDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder setTrackId(long val) {
            trackId = val;
            return this;
        }

        public Builder setSdkType(SdkType sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Each call creates a new instance from the Builder's current values.
         */
        public InitParams bulid() {
            return new InitParams(this);
        }
    }
}
