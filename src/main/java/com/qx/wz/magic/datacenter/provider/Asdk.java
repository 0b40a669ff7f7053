/*
 * Bridges Java to native positioning libraries and turns their results into callback events. The
 * class is a lazily created singleton. Its static block loads three native libraries when the
 * class is loaded. initAsdk stores the options, application context, callback and provider, then
 * calls the native init with two folder paths built from that context. The public underscore
 * methods forward their arguments unchanged to the native methods at the end. The private report
 * methods log location fixes, NMEA sentences, status codes, device ids and raw bytes and pass them
 * to the LocationCallback; mLocFlags holds the last GGA fix quality so status events fire only on
 * a change.
 */
package com.qx.wz.magic.datacenter.provider;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.code.SoStatus;
import com.qx.wz.common.config.Config;
import com.qx.wz.locations.QxLocationSManager;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.HexDump;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Final class with a private constructor, so getInstance is the only way to obtain an object.
 */
public final class Asdk {
    static final String TAG = "Asdk_java";
    /**
     * Stays null until initAsdk runs with non-null options; every report method checks it before
     * calling back, so events before then are only logged.
     */
    private  LocationCallback mLocationCallback;
    private  Context mContext;
    private Options mOptions;
    /**
     * Provider name given to each QxLocation; "device" is used until initAsdk replaces it with the
     * options' provider.
     */
    private String mProvider = "device";
    /**
     * Last fix quality parsed from a GGA sentence; -1 means none yet, so the first valid quality
     * such as 1 always differs and triggers a status update.
     */
    private int mLocFlags = -1;
    private static volatile Asdk sInstance;
    private Asdk() {
    }
    private long send_location_time = 0;
    private long send_measurement_time = 0;

    /**
     * Each underscore method passes its arguments straight to the native method of the same name
     * without checks.
     */
    public void init_(String appKey, String appSecret, String deviceId, String deviceType, String[] path, boolean enable, int scenario) {
        init(appKey, appSecret, deviceId, deviceType, path, enable, scenario);
    }

    public void setLogConfig_(boolean enable, String path) {
        setLogConfig(enable, path);
    }

    public void start_() {
        start();
    }

    public void injectGnssData_(byte[] data, int len) {
        injectGnssData(data, len);
    }

    public void updateConnStatus_(int status) {
        updateConnStatus(status);
    }

    public void stop_() {
        stop();
    }

    public void cleanUp_() {
        cleanUp();
    }

    public void sendSenser_(long time, int handle, float x, float y, float z) {
        sendSenser(time, handle, x, y, z);
    }

    public void sendSensers_(long time, int[] types, float[] values) {
        sendSensers(time, types, values);
    }

    public void sendLocation_(Location location, int fix, float speedAccur, float bearingAccur) {
        sendLocation(location, fix, speedAccur, bearingAccur);
    }

    public void setSensorConfig_(String OavBias, String OavScaleFactor, String NonOrthoRightHanded, String MisOaU) {
        setSensorConfig(OavBias, OavScaleFactor, NonOrthoRightHanded, MisOaU);
    }

    public void setPositionMode_(int flag, int option) {
        setPositionMode(flag, option);
    }

    public void sendMeaMsgs_(GnssClock gnssClock, Collection<GnssMeasurement> dd, Location ee, long elapsedRealtimeNanos) {
        sendMeaMsgs(gnssClock, dd, ee, elapsedRealtimeNanos);
    }

    /**
     * conf is passed through untouched; handleNativeLocation decides whether it holds enough
     * entries for the confidence extras.
     */
    private void reportLocation(float[]conf,int flag, double latitude, double longitude, double altitude, float speed, float bearing, float accuracy, long timestamp) {
        CloudLogUtil.saveOnlyOne("11406",
                "flag:" + flag +
                        " latitude: " + latitude +
                        " longitude: " + longitude +
                        " altitude: " + altitude +
                        " speed: " + speed +
                        " bearing: " + bearing +
                        " accuracy: " + accuracy +
                        " timestamp: " + timestamp
        );
        BLog.w("11406","reportLocation: flag:" + flag +
                " latitude: " + latitude +
                " longitude: " + longitude +
                " altitude: " + altitude +
                " speed: " + speed +
                " bearing: " + bearing +
                " accuracy: " + accuracy +
                " timestamp: " + timestamp);
        // Logging happens first, so a fix is recorded even when no callback is set and
        // handleNativeLocation returns early.
        handleNativeLocation(flag, latitude, longitude, altitude, speed, bearing, accuracy, timestamp,conf);
    }

    private void reportNmea(String nmea) {
        CloudLogUtil.saveOnlyOne("11408", "nmea: " + nmea);
        // Parsing runs before the sentence is forwarded, so a fix-quality status update reaches
        // the callback ahead of the NMEA sentence that caused it.
        parseNmea(nmea);


        if (ObjectUtil.nonNull(mLocationCallback)) mLocationCallback.onNmeaSentence(nmea);
    }

    private void reportStatus(int status) {
        CloudLogUtil.saveOnlyOne("11409", "status: " + status);
        BLog.w("11409", "status: " + status);
        if (ObjectUtil.nonNull(mLocationCallback)) {
            // Unknown, stop success, cleanup success, have-position and auth success codes are
            // only logged; all other codes reach the callback together with the message from
            // SoStatus.getMessageByCode.
            if (status != SoStatus.QXWZ_SDK_STATUS_UNKNOWN.getCode()
                    && status != SoStatus.QXWZ_SDK_STATUS_STOP_SUCCESS.getCode()
                    && status != SoStatus.QXWZ_SDK_STATUS_CLEANUP_SUCCESS.getCode()
                    && status != SoStatus.QXWZ_SDK_STATUS_GNSS_HAVE_POSITION.getCode()
                    && status != SoStatus.QXWZ_SDK_STATUS_AUTH_SUCCESS.getCode()) {
                mLocationCallback.onStatusUpdate(status, SoStatus.getMessageByCode(status));
            }
        }
    }

    private void reportDeviceId(String deviceId) {
        CloudLogUtil.saveOnlyOne("11410","deviceId: " + deviceId);
        BLog.w("11410","deviceId: " + deviceId);
        if (ObjectUtil.nonNull(mLocationCallback)) mLocationCallback.onRawMessage(deviceId);
    }

    private void reportRawData(byte[] data, int length) {

        // A null array or a length of zero or less sends nothing.
        if (data != null && length > 0) {
            CloudLogUtil.saveOnlyOne("11413", "reportRawData data: " + data);
            BLog.w("11413", "reportRawData data: " + data);
            String hex[] = new String[length];
            // Only the first length bytes are converted, each to its own hex string, before
            // StringUtil.Strings2Bytes packs them for QxLocationSManager.
            for (int i = 0; i < length;++i){
                hex[i] = HexDump.toHexString(data[i]);
            }
            QxLocationSManager.getInstance().sendRawData(StringUtil.Strings2Bytes(hex),hex.length);
        }
    }

    private void parseNmea(String nmea) {
        if (nmea == null) {
            return;
        }
        // Only sentences containing "GPGGA" are examined; sentences carrying a different talker
        // prefix are ignored.
        if (nmea.contains("GPGGA")) {
            String data[] = nmea.split(",");
            if (data.length == 0) {
                return;
            }
            int flag = -1;
            // In GGA, field 6 is the fix quality; for example "$GPGGA,...,4,..." yields 4. If
            // field 0 lacks "GGA", flag stays -1 and then matches an unset mLocFlags, so nothing
            // happens.
            if (data[0].contains("GGA")) {
                if (data.length <= 6) {
                    return;
                }
                try {
                    flag = Integer.parseInt(data[6]);
                } catch (NumberFormatException e) {
                    return;
                }
            }

            // Repeated qualities are dropped: a run of 1, 1, 4 produces two callbacks, not three.
            if (mLocFlags == flag) {
                return;
            }
            // The flag is stored even when no callback is set, so a callback added later hears
            // nothing until the quality changes.
            mLocFlags = flag;
            if (ObjectUtil.nonNull(mLocationCallback)) {
                // Qualities 3, 7 and any above 8 fall through to default and produce no event,
                // although mLocFlags still records them.
                switch (flag) {
                    case 0:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_0.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_0.getMessage());
                        break;
                    case 1:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_1.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_1.getMessage());
                        break;
                    case 2:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_2.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_2.getMessage());
                        break;
                    case 4:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_4.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_4.getMessage());
                        break;
                    case 5:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_5.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_5.getMessage());
                        break;
                    case 6:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_6.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_6.getMessage());
                        break;
                    case 8:
                        mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_8.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_LOCATION_8.getMessage());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void handleNativeLocation(final int flag, final double latitude,
                                      final double longitude, final double altitude,
                                      final float speed, final float bearing,
                                      final float accuracy, final long time, final float[] conf) {
        if (ObjectUtil.isNull(mLocationCallback)) {
            return;
        }
        QxLocation qxLocation = new QxLocation(mProvider);
        qxLocation.setLatitude(latitude);
        qxLocation.setLongitude(longitude);
        qxLocation.setAltitude(altitude);
        qxLocation.setSpeed(speed);
        qxLocation.setBearing(bearing);
        qxLocation.setAccuracy(accuracy);
        qxLocation.setTime(time);
        // The elapsed-realtime stamp is taken here, when the callback is built, not at the time
        // the fix was produced.
        qxLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        // Add extras.
        Bundle extras = new Bundle();
        extras.putInt("flag", flag);
        // conf must hold at least 10 values: index 0 is the flag, 1 to 3 the 68% triple, 4 to 6
        // the 95% triple and 7 to 9 the 99% triple. A null or shorter array gives flag 0 and a
        // zero triple for all three keys.
        if (conf == null ||conf.length < 10){
            float[] invalid_conf = {0, 0, 0};
            extras.putInt("confidence_flag",0);
            extras.putFloatArray("confidence_68", invalid_conf);
            extras.putFloatArray("confidence_95", invalid_conf);
            extras.putFloatArray("confidence_99", invalid_conf);
        }else{
            extras.putInt("confidence_flag", (int) conf[0]);
            float[] conf_68 = {conf[1], conf[2], conf[3]};
            extras.putFloatArray("confidence_68", conf_68);
            float[] conf_95 = {conf[4], conf[5], conf[6]};
            extras.putFloatArray("confidence_95", conf_95);
            float[] conf_99 = {conf[7], conf[8], conf[9]};
            extras.putFloatArray("confidence_99", conf_99);
        }

        // Fixed marker stored in every location's extras.
        extras.putString("qxwz", "qx");
        qxLocation.setExtras(extras);
        mLocationCallback.onLocationUpdate(qxLocation);
        CloudLogUtil.saveOnlyOne("11407", "qxLocation: " + qxLocation);
        BLog.w("11407", "qxLocation: " + qxLocation);
    }

    /**
     * Double-checked locking; because sInstance is volatile, a thread that sees it non-null also
     * sees a fully constructed object.
     */
    public static Asdk getInstance(){
        if (sInstance == null){
            synchronized (Asdk.class){
                if (sInstance == null){
                    sInstance = new Asdk();
                }
            }
        }
        return sInstance;
    }

    static {
        // Each library is loaded in its own try block, so a missing library is logged and the
        // remaining ones still load; the class loads anyway, and calling a native method that is
        // still unbound raises UnsatisfiedLinkError.
        try {
            System.loadLibrary("asdk_jni");
        }catch (Throwable throwable){
            CloudLogUtil.saveOnlyOneException("71201",throwable);
            BLog.w("71201",throwable.toString());
            Log.w(TAG,"asdk_jni.so is not exist,or loadLibrary fail! \n" + throwable.getMessage());
        }
        try {
            System.loadLibrary("qxinertial");
        }catch (Throwable throwable){
            CloudLogUtil.saveOnlyOneException("71201",throwable);
            BLog.w("71201",throwable.toString());
            Log.w(TAG,"qxinertial.so is not exist,or loadLibrary fail! \n" + throwable.getMessage());
        }
        try {
            System.loadLibrary("qxrtk_hal");
        }catch (Throwable throwable){
            CloudLogUtil.saveOnlyOneException("71201",throwable);
            BLog.w("71201",throwable.toString());
            Log.w(TAG,"qxrtk_hal.so is not exist,or loadLibrary fail! \n" + throwable.getMessage());
        }
    }

    public void initAsdk(Options options, LocationCallback callback) {
        // Null options return without storing the callback, so the report methods stay silent
        // afterwards.
        if (options == null){
            return;
        }
        String mAppKey = options.getAppKey();
        String mAppSecret = options.getAppSecret();
        String mDeviceId = options.getDeviceId();
        String mDeviceType = options.getDeviceType();
        int scenario = options.getScenario();
        Context mContext = options.getContext().getApplicationContext();
        String provider = options.getProvider();
        this.mOptions = options;
        // mContext must be assigned before getFolderPathForSo, because the non-GLP branch reads
        // its cache directory and package name.
        this.mContext = mContext;
        this.mLocationCallback = callback;
        this.mProvider = provider;
        // This is null if creating the folders throws, and null is then passed on to the native
        // init.
        String filePathForSo[] = getFolderPathForSo();
        // Used only in the log lines; init_ receives a literal false for the same setting.
        boolean enableJniLog = false;
        this.init_(mAppKey, mAppSecret, mDeviceId, mDeviceType, filePathForSo, false, scenario);
        // The app secret is masked so it never reaches the logs.
        CloudLogUtil.saveAlways("11402","mAppKey: " + mAppKey
                + " mAppSecret: " + (mAppSecret == null ? null : "***")
                + " mDeviceId: " + mDeviceId
                + " mDeviceType: " + mDeviceType
                + " filePathForSo: " + Arrays.toString(filePathForSo)
                + " enableJniLog: " + enableJniLog);
        BLog.w("11402", "initJni mAppKey: " + mAppKey
                + " mAppSecret: " + (mAppSecret == null ? null : "***")
                + " mDeviceId: " + mDeviceId
                + " mDeviceType: " + mDeviceType
                + " filePathForSo: " + Arrays.toString(filePathForSo)
                + " enableJniLog: " + enableJniLog);
    }

    /**
     * Returns the native folder path first, ending in a separator, and the log folder second,
     * without one. In the non-GLP case a cache dir of "/c" and a package of "p" give "/c/.magic/"
     * and Config.sLogFolder followed by "/p".
     */
    private String[] getFolderPathForSo() {
        String soFolderPath;
        String logFolderPath;
        // In GLP mode both folders sit under the system data directory instead of app-private
        // storage.
        if (Config.sIsQxGlp) {
            soFolderPath = Environment.getDataDirectory().getPath() + File.separator + ".magic" + File.separator;
            logFolderPath = Environment.getDataDirectory().getPath() + File.separator + ".magic";
        } else {
            soFolderPath = mContext.getCacheDir().getPath() + File.separator + ".magic" + File.separator;
            logFolderPath = Config.sLogFolder + File.separator + mContext.getPackageName();
        }
        try {
            File soFolder = new File(soFolderPath);
            if (!soFolder.exists()) {
                soFolder.mkdirs();
            }
            File logFolder = new File(logFolderPath);
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("getFolderPathForSo Fail! \n " + e.toString());
            return null;
        }
        return new String[]{soFolderPath, logFolderPath};
    }

    /**
     * Native entry points implemented by the loaded libraries; the underscore wrappers above are
     * the Java-side callers.
     */
    public native void init(String appKey, String appSecret, String deviceId, String deviceType, String[] path, boolean enable, int scenario);
    public native void  setLogConfig( boolean enable, String path);
    public native void  start();
    public native void injectGnssData(byte[] data, int len);
    public native void updateConnStatus(int status);
    public native void  stop();
    public native void cleanUp();
    public native void sendSenser( long time, int handle, float x, float y, float z);
    public native void sendSensers( long time, int[] types, float[] values);
    public native void sendLocation(Location location, int fix, float speedAccur, float bearingAccur);
    public native void setSensorConfig( String OavBias, String OavScaleFactor, String NonOrthoRightHanded, String MisOaU);
    public native void setPositionMode( int flag, int option);
    public native void sendMeaMsgs( GnssClock gnssClock, Collection<GnssMeasurement> dd, Location ee, long elapsedRealtimeNanos);


}
