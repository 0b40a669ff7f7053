/*
 * Carries the settings the location manager needs at init: app credentials, device identity, a
 * provider name, serial and log paths, a type string and a scenario code. Values are gathered in
 * the nested Builder, whose checked setters reject a null context or blank strings at the moment
 * they are called rather than at build. build copies every field into a new Options. newBuilder
 * goes the other way, seeding a fresh Builder from an existing Options so a changed copy can be
 * made without touching the original.
 */
package com.qx.wz.nlp.location;

import android.content.Context;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

public final class Options {

    /**
     * Holds the application context obtained in Builder.context, never the context object the
     * caller passed in.
     */
    private Context mContext;

    private String mAppKey;

    private String mAppSecret;

    private String mDeviceType;

    private String mDeviceId;

    private String mProvider;

    private String mSerialPath;

    private String mLogPath;

    private String mType;

    /**
     * Stays 0 when Builder.scenario is never called; no range is enforced anywhere here.
     */
    private int mScenario;

    /**
     * Copies fields without validation, so anything whose builder setter was never called stays
     * null (or 0 for scenario), except the provider, which the builder defaults.
     */
    private Options(Builder builder) {
        this.mContext = builder.mContext;
        this.mAppKey = builder.mAppKey;
        this.mAppSecret = builder.mAppSecret;
        this.mDeviceType = builder.mDeviceType;
        this.mDeviceId = builder.mDeviceId;
        this.mSerialPath = builder.mSerialPath;
        this.mLogPath = builder.mLogPath;
        this.mType = builder.mType;
        this.mScenario = builder.mScenario;
        this.mProvider = builder.mProvider;
    }

    /**
     * Returns a builder holding all ten current values, so calling build on it unchanged gives a
     * separate Options with the same values.
     */
    public Builder newBuilder() {
        return new Builder(this);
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

    public String getSerialPath() {
        return mSerialPath;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public String getType() {
        return mType;
    }

    public int getScenario() {
        return mScenario;
    }

    /**
     * The only mutator after build and it changes this instance in place; QxNlpLocationManager
     * copies the provider into its own field during init, so a change made after init does not
     * affect that manager's later requests.
     */
    public void setProvider(String provider) {
        this.mProvider = provider;
    }

    @Override
    public String toString() {
        // The secret prints as "******" when set and as null when unset, so the secret itself
        // never appears in this string; the manager writes this string to its logs during init.
        return "Options{" +
                "mContext=" + mContext +
                ", mAppKey='" + mAppKey + '\'' +
                ", mAppSecret='" + (mAppSecret == null ? null : "******") + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mProvider='" + mProvider + '\'' +
                ", mSerialPath='" + mSerialPath + '\'' +
                ", mLogPath='" + mLogPath + '\'' +
                ", mType='" + mType + '\'' +
                ", mScenario='" + mScenario + '\'' +
                '}';
    }

    /**
     * Every field starts null or 0 except the provider; checked setters fail immediately on bad
     * input, so an invalid value is never stored.
     */
    public static class Builder {
        private Context mContext;

        private String mAppKey;

        private String mAppSecret;

        private String mDeviceType;

        private String mDeviceId;

        /**
         * Defaults to "network", so an Options built without calling provider() still names a
         * provider.
         */
        private String mProvider = QxNlpLocationManager.NETWORK_PROVIDER;

        private String mSerialPath;

        private String mLogPath;

        private String mType;

        private int mScenario;

        public Builder() {
        }

        /**
         * Copies all ten fields, including a provider that may differ from the default.
         */
        public Builder(Options options) {
            this.mContext = options.mContext;
            this.mAppKey = options.mAppKey;
            this.mAppSecret = options.mAppSecret;
            this.mDeviceType = options.mDeviceType;
            this.mDeviceId = options.mDeviceId;
            this.mProvider = options.mProvider;
            this.mSerialPath = options.mSerialPath;
            this.mLogPath = options.mLogPath;
            this.mType = options.mType;
            this.mScenario = options.mScenario;
        }

        public Builder context(Context mContext) {
            // Stores the application context rather than the given one, so passing an Activity
            // does not keep it referenced; null is checked by ObjectUtil.requireNonNull with the
            // message "context == null" before getApplicationContext is called.
            this.mContext = ObjectUtil.requireNonNull(mContext, "context == null").getApplicationContext();
            return this;
        }

        public Builder appKey(String mAppKey) {
            // appKey, appSecret, deviceType, deviceId and provider all pass through
            // StringUtil.requireNotBlank, while serialPath, logPath and type accept any value,
            // including null.
            this.mAppKey = StringUtil.requireNotBlank(mAppKey, "appKey is blank");
            return this;
        }


        public Builder appSecret(String mAppSecret) {
            this.mAppSecret = StringUtil.requireNotBlank(mAppSecret, "appSecret is blank");
            return this;
        }

        public Builder deviceType(String mDeviceType) {
            this.mDeviceType = StringUtil.requireNotBlank(mDeviceType, "deviceType is blank");
            return this;
        }

        public Builder deviceId(String mDeviceId) {
            this.mDeviceId = StringUtil.requireNotBlank(mDeviceId, "deviceId is blank");
            return this;
        }

        public Builder serialPath(String mSerialPath) {
            this.mSerialPath = mSerialPath;
            return this;
        }

        /**
         * A null or blank log path makes the manager fall back to an "nlp" folder under external
         * storage.
         */
        public Builder logPath(String mLogPath) {
            this.mLogPath = mLogPath;
            return this;
        }

        public Builder type(String mType) {
            this.mType = mType;
            return this;
        }

        public Builder scenario(int mScenario) {
            this.mScenario = mScenario;
            return this;
        }

        public Builder provider(String mProvider) {
            this.mProvider = StringUtil.requireNotBlank(mProvider, "provider is blank");
            return this;
        }


        /**
         * Performs no cross-field checks; fields that were never set simply reach the manager as
         * null.
         */
        public Options build() {
            return new Options(this);
        }
    }

}
