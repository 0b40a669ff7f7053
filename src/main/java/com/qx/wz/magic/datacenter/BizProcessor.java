/*
 * Owns one location provider, chosen by the provider string in Options, and relays its callbacks
 * to an EngineCallback. The nested Builder collects Options and the callback. Its build() runs the
 * constructor, which copies the option values, creates and initialises the provider, registers the
 * network listener and sets state to 1. requestLocationUpdates moves state from 1 or 3 to 2,
 * removeLocationUpdates moves it from 2 to 3, and close returns it to 0 from any other state.
 * ForwardingListener carries provider events back, and netListener turns connectivity changes into
 * the provider's network types.
 */
package com.qx.wz.magic.datacenter;

import android.content.Context;
import android.os.Bundle;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.datacenter.provider.AbLocationProvider;
import com.qx.wz.magic.datacenter.provider.CommonLocationProvider;
import com.qx.wz.magic.datacenter.provider.DeviceLocationProvider;
import com.qx.wz.magic.datacenter.provider.GnssLocationProvider;
import com.qx.wz.magic.datacenter.provider.GpsLocationProvider;
import com.qx.wz.magic.datacenter.provider.LocationCallback;
import com.qx.wz.magic.datacenter.provider.MockLocationProvider;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.ObjectUtil;

/**
 * ================================================
 * 业务处理
 * <pre>
 * </pre>
 * ================================================
 */
final class BizProcessor {

    private Context context;

    //0 未初始化 1 已初始化 2 定位中 3 已停止
    private int state = 0;

    //账户key
    private String appKey;

    //账户密钥
    private String appSecret;

    //设备id
    private String deviceId;

    //设备类型
    private String deviceType;

    //定位方式
    private String provider;

    private String serialPath;

    private String type;

    private EngineCallback listener;

    private int scenario;//运行场景

    private String logPath;

    private AbLocationProvider locationProvider;

    private Options options;

    private AsyncData asyncData;

    /**
     * Tells the callback first, then maps the status to a provider network type; when there is no
     * provider (an unknown provider string, or after close), only the callback hears of the
     * change.
     */
    private final NetUtil.NetConnChangedListener netListener = new NetUtil.NetConnChangedListener() {
        @Override
        public void onNetConnChanged(NetUtil.ConnectStatus connectStatus) {
            if (ObjectUtil.nonNull(listener)) {
                listener.onConnectStatus(connectStatus);
            }
            if (ObjectUtil.isNull(locationProvider)) {
                return;
            }
            switch (connectStatus) {
                case NO_CONNECTED:
                case NO_NETWORK:
                    locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_NO_NETWORK);
                    break;
                case WIFI:
                    locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_WIFI);
                    break;
                case MOBILE_UNKNOWN:
                case OTHER:
                    locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_UNKNOWN);
                    break;
                case MOBILE:
                    locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_GSM);
                    break;
                default:
                    break;
            }
        }
    };

    BizProcessor(Builder builder) {
        this.options = builder.options;
        // With null options every copied value stays null, the callback included; init still runs,
        // and no provider matches.
        if (options != null) {
            // Keeps the application context, which is also the context the network receiver is
            // registered with.
            this.context = options.getContext().getApplicationContext();
            this.appKey = options.getAppKey();
            this.appSecret = options.getAppSecret();
            this.deviceId = options.getDeviceId();
            this.deviceType = options.getDeviceType();
            this.provider = options.getProvider();
            this.listener = builder.listener;
        }
        init();
    }

    private void init() {
        CloudLogUtil.saveAlways("11200", null);
        BLog.e("11200","init");
        // Only the constructor calls this, on a new object whose state is 0.
        if (state != 0) {
            Logger.e("BizProcessor has been inited");
            return;
        }
        // The provider is created before the network listener is added, so a status change that
        // arrives right after registration already finds it; state becomes 1 even when no provider
        // matched.
        initProvider();
        registerNetListener();
        setState(1);
    }

    private void initProvider() {
        CloudLogUtil.saveAlways("11201", "mProvider: "+provider);
        BLog.e("11201","mProvider: "+provider);
        // Matching is exact and case-sensitive; a value other than gps, device, mock, gnss or
        // common leaves locationProvider null, and later calls then only change state.
        if ("gps".equals(provider)) {
            // gps 渠道
            initGpsProvider();
        } else if ("device".equals(provider)) {
            // 设备 渠道
            initDeviceProvider();
            // Only the device provider gets the current network type at once; the others learn it
            // from the next connectivity change.
            updateNetState();
        } else if ("mock".equals(provider)) {
            //mock
            initMockProvider();
        }else if ("gnss".equals(provider)) {
            //gnss
            initGnssProvider();
        }else if ("common".equals(provider)) {
            //common
            initCommonProvider();
        }

    }

    private void registerNetListener() {
        // 注册网络切换广播回调
        Logger.e("initNetConnChangeListener");
        NetUtil.registerNetConnChangedReceiver(context);
        NetUtil.addNetConnChangedListener(netListener);
    }

    private void initDeviceProvider() {
        CloudLogUtil.saveAlways("11202", null);
        BLog.e("11202","initDeviceLocationProvider");

        locationProvider = DeviceLocationProvider.getInstance();
        // Each init method gives its provider the same Options and a new ForwardingListener, so
        // provider events come back through this instance's listener and asyncData fields.
        AbLocationProvider.ProviderBuilder builder = new AbLocationProvider.ProviderBuilder<>()
                .setOptions(options)
                .setCallback(new ForwardingListener());
        locationProvider.init(builder);
    }

    private void initCommonProvider() {
        locationProvider = CommonLocationProvider.getInstance();
        AbLocationProvider.ProviderBuilder builder = new AbLocationProvider.ProviderBuilder<>()
                .setOptions(options)
                .setCallback(new ForwardingListener());
        locationProvider.init(builder);
    }

    /**
     * Mobile is tested before Wi-Fi, so when both report connected the provider gets
     * NETWORK_TYPE_GSM; connected but neither mobile nor Wi-Fi gives NETWORK_TYPE_UNKNOWN.
     */
    private void updateNetState() {
        if (locationProvider == null) {
            return;
        }
        // 判断网络变化情况，并且更新连接状态
        // 网络连接正常
        if (NetUtil.isNetConnected(context)) {
            //移动网络
            if (NetUtil.isMobileConnected(context)) {
                locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_GSM);
            } else if (NetUtil.isWifiConnected(context)) {
                locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_WIFI);
            } else {
                //如果网络类型错误

                locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_UNKNOWN);
            }
        } else {
            //未连接网络
            locationProvider.updateNetState(AbLocationProvider.NETWORK_TYPE_NO_NETWORK);
        }
    }

    private void initMockProvider() {
        Logger.e("initMockLocationProvider");
        locationProvider = MockLocationProvider.getInstance();
        AbLocationProvider.ProviderBuilder builder = new AbLocationProvider.ProviderBuilder<>()
                .setOptions(options)
                .setCallback(new ForwardingListener());
        // 虚假 定位设备 Provider
        locationProvider.init(builder);
    }

    private void initGpsProvider() {
        Logger.e("initGpsLocationProvider");
        locationProvider = GpsLocationProvider.getInstance();
        AbLocationProvider.ProviderBuilder builder = new AbLocationProvider.ProviderBuilder<>()
                .setOptions(options)
                .setCallback(new ForwardingListener());
        locationProvider.init(builder);
    }
    private void initGnssProvider() {
        Logger.e("initGnssLocationProvider");
        locationProvider = GnssLocationProvider.getInstance();
        AbLocationProvider.ProviderBuilder builder = new AbLocationProvider.ProviderBuilder<>()
                .setOptions(options)
                .setCallback(new ForwardingListener());
        locationProvider.init(builder);
    }


    void requestLocationUpdates() {
        CloudLogUtil.saveAlways("11203", null);
        BLog.e("11203","requestLocationUpdate");

        // Rejected before init and while already updating; it goes ahead from 1, or from 3 after a
        // stop, so updates can be started again.
        if (state == 0) {
            Logger.e("BizProcessor is not inited");
            return;
        } else if (state == 2) {
            Logger.e("BizProcessor is updating");
            return;
        }
        if (locationProvider != null) {
            locationProvider.requestLocationUpdate();
        }
        // State becomes 2 even when there is no provider.
        setState(2);
    }


    void removeLocationUpdates() {
        CloudLogUtil.saveAlways("11204", null);
        BLog.e("11204","removeLocationUpdate");

        // Only a running processor (state 2) can stop; when it does, state becomes 3 and the NLP
        // side is closed too, so the NLP side's next fix will set it up again.
        if (state == 0) {
            Logger.e("BizProcessor is not inited");
            return;
        } else if (state != 2) {
            Logger.e("BizProcessor is not updating");
            return;
        }
        if (locationProvider != null) {
            locationProvider.removeLocationUpdate();
        }
        setState(3);
        if (asyncData != null) {
            asyncData.closeNlp();
        }
    }

    /**
     * Allowed in every state except 0, even before updates start; mode and interval go to the
     * provider unchanged.
     */
    void setPositionMode(int mode, int interval) {
        if (state == 0) {
            Logger.e("BizProcessor is not inited");
            return;
        }
        if (locationProvider != null) {
            locationProvider.setPostionMode(mode, interval);
        }
    }

    void close() {
        CloudLogUtil.saveAlways("11205", null);
        BLog.e("11205","close");

        if (state == 0) {
            Logger.e("BizProcessor is not inited");
            return;
        }
        // Unregisters the connectivity receiver and drops the provider; init runs only from the
        // constructor, so after this every request, stop and mode call is rejected.
        NetUtil.unregisterNetConnChangedReceiver(context);
        if (locationProvider != null) {
            locationProvider.close();
            locationProvider = null;
        }
        setState(0);
    }

    /**
     * Relays provider events to the callback; each method does nothing when no callback was given.
     */
    private final class ForwardingListener implements LocationCallback{

        @Override
        public void onStatusUpdate(int code, String statusInfo) {
            if (ObjectUtil.nonNull(listener)) {
                Bundle bundle = new Bundle();
                // The status text travels under the key "message".
                bundle.putString("message", statusInfo);
                listener.onStatus(code, bundle);
            }
        }

        @Override
        public void onLocationUpdate(QxLocation qxLocation) {
            if (ObjectUtil.nonNull(listener)) {
                listener.onLocation(qxLocation);

                // A fix reaches asyncData only when a callback exists, and always on the NLP
                // channel.
                if (asyncData != null) {
                    asyncData.handleAsyncData(AsyncData.CHANNEL_NLP, qxLocation);
                }
            }
        }

        @Override
        public void onNmeaSentence(String nmeaSentence) {
            if (ObjectUtil.nonNull(listener)) {
                listener.onNmea(nmeaSentence);
            }
        }

        @Override
        public void onRawMessage(String rawMessage) {
            if (ObjectUtil.nonNull(listener)) {
                // Raw messages reach the callback through its onDeviceId method.
                listener.onDeviceId(rawMessage);
            }

        }
    }

    private void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // The string starts with "{,"; appSecret is masked so logging this object does not
        // reveal the secret.
        return "BizProcessor{" +
                ", mAppKey='" + appKey + '\'' +
                ", mAppSecret='" + (appSecret == null ? null : "***") + '\'' +
                ", mDeviceId='" + deviceId + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mProvider='" + provider + '\'' +
                ", mSerialPath='" + serialPath + '\'' +
                ", mType='" + type + '\'' +
                ", mScenario='" + scenario + '\'' +
                ", mLogPath='" + logPath + '\'' +
                ", mQxLocationListener=" + listener +
                '}';
    }

    /**
     * Both setters are optional; build() starts full initialisation at once, which registers the
     * network receiver and initialises the provider.
     */
    static final class Builder {
        private Options options;

        private EngineCallback listener;

        Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        Builder setListener(EngineCallback listener) {
            this.listener = listener;
            return this;
        }

        BizProcessor build() {
            return new BizProcessor(this);
        }
    }

}
