/*
 * Carries the settings that QxLocationManager.init consumes: app key and secret, device type and
 * id, serial and log paths, type, scenario, provider, data source, connection and baud values,
 * module and an extra Bundle. Values are gathered in the nested Builder, which checks context,
 * key, secret, device fields and provider as they are set, and build copies them into a new
 * Options. newBuilder goes the other way, so a copy can be altered and rebuilt. Five setters
 * change a built instance in place without those checks, and init uses two of them to fill in the
 * device id and a default provider.
 */
package com.qx.wz.magic.location;

import android.content.Context;
import android.os.Bundle;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

public final class Options {

    private Context context;
    private String appKey;
    private String appSecret;
    private String deviceType;
    private String deviceId;
    private String serialPath;
    private String logPath;
    private String type;
    private int scenario;
    /**
     * Stays "" when the builder's provider method is never called;
     * QxLocationManager.prepareOptions then sets it to "device" before the provider is validated.
     */
    private String provider;
    private int dataSource;
    private Bundle extra;
    private int connect;
    private int defaultBaudRate;
    private int realBaudRate;
    private String module;

    /**
     * Each setter stores its value and returns the same builder so calls chain; anything never set
     * keeps its default: null, 0, "" for provider or SOURCE_RAW_DATA for dataSource.
     */
    public static class Builder {
        private Context context;
        private String appKey;
        private String appSecret;
        private String deviceType;
        private String deviceId;
        /**
         * Empty rather than null, so an unset provider reads as blank and is later replaced with
         * the device provider instead of failing validation.
         */
        private String provider = "";
        private String serialPath;
        private String logPath;
        private String type;
        /**
         * Defaults to SOURCE_RAW_DATA (1) rather than 0.
         */
        private int dataSource = QxLocationManager.SOURCE_RAW_DATA;
        private int scenario;
        private Bundle extra;
        private int connect;
        private int defaultBaudRate;
        private int realBaudRate;
        private String module;

        public Builder() {
        }

        /**
         * Copies every field, defaults included, so build on an unchanged copy yields the same
         * values; the Context and extra Bundle are the same objects, not copies.
         */
        public Builder(Options options) {
            this.context = options.context;
            this.appKey = options.appKey;
            this.appSecret = options.appSecret;
            this.deviceType = options.deviceType;
            this.deviceId = options.deviceId;
            this.provider = options.provider;
            this.serialPath = options.serialPath;
            this.logPath = options.logPath;
            this.type = options.type;
            this.dataSource = options.dataSource;
            this.scenario = options.scenario;
            this.extra = options.extra;
            this.connect = options.connect;
            this.defaultBaudRate = options.defaultBaudRate;
            this.realBaudRate = options.realBaudRate;
            this.module = options.module;
        }

        public Builder context(Context context) {
            // Stores the application context, not the one passed in, so an Activity given here is
            // not the object kept; a null context is handed to requireNonNull before
            // getApplicationContext is reached.
            this.context = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return this;
        }

        public Builder appKey(String key) {
            // Only the value returned by requireNotBlank is stored; the secret, device type,
            // device id and provider setters follow the same pattern with their own messages.
            this.appKey = StringUtil.requireNotBlank(key, "appKey is blank");
            return this;
        }
        public Builder appSecret(String secret) {
            this.appSecret = StringUtil.requireNotBlank(secret, "appSecret is blank");
            return this;
        }
        public Builder deviceType(String type) {
            this.deviceType = StringUtil.requireNotBlank(type, "deviceType is blank");
            return this;
        }
        public Builder deviceId(String id) {
            this.deviceId = StringUtil.requireNotBlank(id, "deviceId is blank");
            return this;
        }

        /**
         * Unlike the key, secret, device and provider setters, the path, type, numeric, extra and
         * module setters store null or blank values unchecked.
         */
        public Builder serialPath(String path) {
            this.serialPath = path;
            return this;
        }

        public Builder logPath(String path) {
            this.logPath = path;
            return this;
        }

        /**
         * A type of "QXGLP" makes QxLocationManager use a log folder without the package name when
         * no log path is set.
         */
        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder scenario(int scene) {
            this.scenario = scene;
            return this;
        }

        public Builder dataSource(int source) {
            this.dataSource = source;
            return this;
        }

        public Builder extra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        public Builder connect(int connect) {
            this.connect = connect;
            return this;
        }

        public Builder defaultBaudRate(int defaultBaudRate) {
            this.defaultBaudRate = defaultBaudRate;
            return this;
        }

        public Builder realBaudRate(int realBaudRate) {
            this.realBaudRate = realBaudRate;
            return this;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder provider(String provider) {
            // Unlike the field's "" default, a value given here passes through requireNotBlank
            // first.
            this.provider = StringUtil.requireNotBlank(provider, "provider is blank");
            return this;
        }

        /**
         * Each call makes a new Options from the builder's current values, so one builder can
         * produce several instances.
         */
        public Options build() {
            return new Options(this);
        }
    }

    /**
     * Takes every value straight from the builder with no further checks; the provider is
     * validated later in QxLocationManager.
     */
    private Options(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        deviceType = builder.deviceType;
        deviceId = builder.deviceId;
        serialPath = builder.serialPath;
        logPath = builder.logPath;
        type = builder.type;
        scenario = builder.scenario;
        provider = builder.provider;
        dataSource = builder.dataSource;
        extra = builder.extra;
        connect = builder.connect;
        defaultBaudRate = builder.defaultBaudRate;
        realBaudRate = builder.realBaudRate;
        module = builder.module;
    }

    /**
     * Returns a builder preloaded with this instance's values; setting fields on it does not
     * change this Options.
     */
    public Builder newBuilder() {
        return new Builder(this);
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

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSerialPath() {
        return serialPath;
    }

    public String getProvider() {
        return provider;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getType() {
        return type;
    }

    public int getScenario() {
        return scenario;
    }

    /**
     * Changes this instance after build without the blank checks the builder applies;
     * prepareOptions relies on this setter and setDeviceId to fill in values in place.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId= deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getDataSource() {
        return dataSource;
    }

    public Bundle getExtra() {
        return extra;
    }

    public int getConnect() {
        return connect;
    }

    public int getdefaultBaudRate() {
        return defaultBaudRate;
    }

    public int getRealBaudRate() {
        return realBaudRate;
    }

    public String getModule() {
        return module;
    }

    @Override
    public String toString() {
        // the secret is masked because this text ends up in logs
        return "Options{" +
                "mContext=" + context +
                ", mAppKey='" + appKey + '\'' +
                ", mAppSecret='" + (appSecret == null ? null : "***") + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mDeviceId='" + deviceId + '\'' +
                ", mSerialPath='" + serialPath + '\'' +
                ", mProvider='" + provider + '\'' +
                ", mLogPath='" + logPath + '\'' +
                ", mType='" + type + '\'' +
                ", mScenario=" + scenario +
                ", mDataSource=" + dataSource +
                ", mExtra=" + extra +
                ", mConnect=" + connect +
                ", mDefaultBaudRate=" + defaultBaudRate +
                ", mRealBaudRate=" + realBaudRate +
                ", mModule='" + module + '\'' +
                '}';
    }
}
