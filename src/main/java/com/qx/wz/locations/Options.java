/*
 * Holds one immutable set of settings that is made only through the nested Builder. The builder
 * starts with defaults: the main looper, mountpoint "RTCM32_GGB", port 8001 and internal RTCM on.
 * Its setters check or convert each value as it is set, and build() copies the builder's current
 * fields into the final fields here. The getters hand the values back unchanged. toString gives a
 * log-ready text with the secret hidden.
 */
package com.qx.wz.locations;

import android.content.Context;
import android.os.Looper;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

public final class Options {

    /**
     * Always the application context of whatever was passed to Builder.context, never the passed
     * object itself.
     */
    private final Context context;
    private final String appKey;
    private final String appSecret;

    private final String deviceType;
    private final String deviceId;

    private final QxLocationSListener qxLocationSListener;
    private final Looper looper;

    private final String mountpoint; // 挂载点信息
    /**
     * Set only through the int overload Builder.mountpoint(int); stays 8001 unless changed.
     */
    private final int point; // 端口号

    private final boolean isUseInternalRtcm;

    /**
     * Copies the fields as they are, with no checks. Anything never set on the builder (context,
     * appKey, appSecret, deviceType, deviceId, listener) stays null here.
     */
    private Options(Builder builder) {
        this.context = builder.mContext;

        this.appKey = builder.mAppKey;
        this.appSecret = builder.mAppSecret;

        this.deviceType = builder.mDeviceType;
        this.deviceId = builder.mDeviceId;

        this.isUseInternalRtcm = builder.mIsUseInternalRtcm;

        this.looper = builder.mLooper;
        this.qxLocationSListener = builder.mQxLocationSListener;

        this.mountpoint = builder.mountpoint;
        this.point = builder.mPoint;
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

    public String getDeviceType() {
        return deviceType;
    }

    public QxLocationSListener getQxLocationSListener() {
        return qxLocationSListener;
    }

    public Looper getLooper() {
        return looper;
    }

    public boolean isUseInternalRtcm() {
        return isUseInternalRtcm;
    }

    public String getMountpoint() {
        return mountpoint;
    }

    public int getPoint() {
        return point;
    }

    @Override
    public String toString() {
        // the secret is masked because this text is written to the logs
        return "Options{" +
                "context=" + context +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + (appSecret == null ? null : "***") + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", qxLocationSListener=" + qxLocationSListener +
                ", looper=" + looper +
                ", mountpoint=" + mountpoint +
                ", point=" + point +

                ", isUseInternalRtcm=" + isUseInternalRtcm +
                '}';
    }

    /**
     * Each setter returns this, so calls chain. One builder can call build() more than once; each
     * Options is a snapshot of the fields at that moment.
     */
    public static class Builder {

        private Context mContext;
        private String mAppKey;
        private String mAppSecret;

        private String mDeviceType;
        private String mDeviceId;

        private QxLocationSListener mQxLocationSListener;
        /**
         * Used when looper() is never called or is given null.
         */
        private Looper mLooper = Looper.getMainLooper();

        private String mountpoint = "RTCM32_GGB"; // 挂载点信息
        private int mPoint = 8001; // 端口号

        private boolean mIsUseInternalRtcm = true;

        public Builder() {
        }

        public Builder context(Context context) {
            // The argument is checked by requireNonNull and then replaced by its application
            // context.
            mContext = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return this;
        }

        public Builder appKey(String appKey) {
            // Blank keys are refused as soon as they are set, not at build().
            mAppKey = StringUtil.requireNotBlank(appKey, "appKey is blank");
            return this;
        }

        public Builder appSecret(String appSecret) {
            mAppSecret = StringUtil.requireNotBlank(appSecret, "appSecret is blank");
            return this;
        }

        public Builder deviceType(String deviceType) {
            mDeviceType = StringUtil.requireNotBlank(deviceType, "deviceType is blank");
            return this;
        }

        public Builder deviceId(String deviceId) {
            // Stored without any check, unlike the other strings, so null or blank is kept as
            // given.
            mDeviceId = deviceId;
            return this;
        }

        public Builder isUseInternalRtcm(boolean useInternalRtcm) {
            mIsUseInternalRtcm = useInternalRtcm;
            return this;
        }

        public Builder mountpoint(String mountpoint) { // 挂载点信息
            this.mountpoint = ObjectUtil.requireNonNull(mountpoint, "mountpoint == null");
            return this;
        }
        /**
         * This overload is chosen by argument type and sets the port, not the mountpoint string.
         * For example, mountpoint(8002) changes mPoint to 8002 and leaves "RTCM32_GGB" in place.
         */
        public Builder mountpoint(int port) { // 端口号
            mPoint = port;
            return this;
        }

        public Builder looper(Looper looper) {
            // a null looper keeps the main looper
            if (ObjectUtil.isNull(looper)) {
                return this;
            }
            mLooper = looper;
            return this;
        }

        public Builder qxLocationSListener(QxLocationSListener qxLocationSListener) {
            mQxLocationSListener = ObjectUtil.requireNonNull(qxLocationSListener, "qxLocationSListener == null");
            return this;
        }

        /**
         * Does no validation of its own and never fails on unset fields.
         */
        public Options build() {
            return new Options(this);
        }
    }

}
