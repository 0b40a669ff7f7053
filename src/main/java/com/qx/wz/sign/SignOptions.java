/*
 * Holds the inputs for a request signature. Builder gathers fields through chained calls and
 * build() copies them into a SignOptions. SignUtil.buildSignature reads the app key, secret,
 * timestamp, sign path and params from it. api, signPath, timestamp and params can still be
 * replaced after construction, so an instance is not fixed once built. The params map is kept by
 * reference on both sides, so later edits to the caller's map show through.
 */
package com.qx.wz.sign;

import android.content.Context;

import java.util.Map;

/**
 * Options used to build a request signature.
 */
public class SignOptions {

    private Context mContext;
    private String mAppKey;
    private String mAppSecret;
    private String mDeviceType;
    private String mDeviceId;

    private String mSdkType;
    private String mApi;
    private String mSignPath;
    private String mTimestamp;

    private Map<String, String> mParams;

    /**
     * Private, so instances come only from Builder.build(); each field is read once, so later
     * builder calls do not reach this instance, apart from edits to the shared params map.
     */
    private SignOptions(Builder builder) {
        this.mContext = builder.mContext;
        this.mAppKey = builder.mAppKey;
        this.mAppSecret = builder.mAppSecret;
        this.mDeviceType = builder.mDeviceType;
        this.mDeviceId = builder.mDeviceId;

        this.mSdkType = builder.mSdkType;
        this.mApi = builder.mApi;
        this.mSignPath = builder.mSignPath;
        this.mTimestamp = builder.mTimestamp;

        this.mParams = builder.mParams;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getApi() {
        return mApi;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Replaces the map reference rather than merging entries; a null here makes buildSignature
     * fall back to an empty map.
     */
    public void setmParams(Map<String, String> mParams) {
        this.mParams = mParams;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public String getSdkType() {
        return mSdkType;
    }

    public void setApi(String mApi) {
        this.mApi = mApi;
    }

    public String getSignPath() {
        return mSignPath;
    }

    public void setSignPath(String mSignPath) {
        this.mSignPath = mSignPath;
    }

    /**
     * buildSignature checks that the timestamp is not blank, so it must be set before signing.
     */
    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * Builder for signature.
     */
    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private String mAppSecret;
        private String mDeviceType;
        private String mDeviceId;

        private String mSdkType;
        private String mApi;
        private String mSignPath;
        private String mTimestamp;

        private Map<String, String> mParams;

        /**
         * A null context is ignored and leaves mContext null; keeping the application context
         * avoids holding on to a short-lived component such as an Activity.
         */
        public Builder context(Context context) {
            if (context != null)
                this.mContext = context.getApplicationContext();
            return this;
        }

        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.mAppSecret = appSecret;
            return this;
        }

        public Builder deviceType(String deviceType) {
            this.mDeviceType = deviceType;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        public Builder sdkType(String sdkType) {
            this.mSdkType = sdkType;
            return this;
        }

        public Builder api(String api) {
            this.mApi = api;
            return this;
        }

        public Builder signPath(String signPath) {
            this.mSignPath = signPath;
            return this;
        }

        public Builder timestamp(String timestamp) {
            this.mTimestamp = timestamp;
            return this;
        }

        /**
         * The map is stored as passed, with no copy; the key "extra" gets special handling in
         * SignUtil.buildSignature.
         */
        public Builder params(Map<String, String> params) {
            this.mParams = params;
            return this;
        }

        /**
         * No validation happens here; the required-field checks run later in
         * SignUtil.buildSignature.
         */
        public SignOptions build() {
            return new SignOptions(this);
        }
    }
}
