/*
 * Singleton provider that feeds platform GPS fixes, satellite signal statistics, NMEA HDOP and
 * inertial sensor readings into the Asdk singleton. It relays Asdk's results to the caller's
 * LocationCallback through CallbackAdapter, which rewrites NMEA prefixes on the way out. init must
 * come first: it copies Options into the inherited fields, obtains the LocationManager,
 * initialises Asdk with the adapter and resolves the sensors. requestLocationUpdate then
 * subscribes to all sources and starts Asdk; removeLocationUpdate undoes this and stops Asdk.
 * close drops the LocationManager and calls Asdk's cleanUp_. The static satellite and HDOP values
 * are written by the platform callbacks and read by sendLocation.
 */
package com.qx.wz.magic.datacenter.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.config.Config;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Description 定位提供器
 */
public final class GpsLocationProvider extends AbLocationProvider implements LocationListener {
    /**
     * volatile makes sure the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile GpsLocationProvider sInstance;
    private static String TAG = GpsLocationProvider.class.getSimpleName();
    /**
     * Constant true, so init, requestLocationUpdate and removeLocationUpdate always run the
     * inherited sensor steps.
     */
    private static final boolean IMU_SUPPORT = true;

    /**
     * ReportHandler compares this to msg.what, so it works as a message code, not as a delay.
     */
    private static final int SET_SYSTEM_LOCATION_REPORT_DELAY = 200;
    private static final int WAIT_SYSTEM_LOCATION_REPORT_TIMEOUT = 3000;

    private String myDeviceType, myDeviceId;
    private static final String KEY_RANDOM_DEVICE_ID = "qx_key_random_device_id";
    private String myAppkey, myAppSecret;

    private LocationManager mLocationManager;
    private String mMyProvider = LocationManager.GPS_PROVIDER;
    private CallbackAdapter mAlgoCallback = new CallbackAdapter();


    /**
     * Static and separate from the private sensor handler in AbLocationProvider. It is replaced by
     * a new ReportHandler on every init.
     */
    private static Handler mHandler;


    private static Location mSystemLocation;
    private static boolean mReportSystemLocation;

    /**
     * Written by mStatusCallback and read by sendLocation. Both stay 0 until the first satellite
     * status arrives.
     */
    private static int mSatNums;
    private static float mAvgCn0;

    /**
     * Every sentence is parsed to refresh the shared HDOP and prefixes. Only sentences without
     * GGA, RMC or ACCUR go straight to the caller; the rest are held back here. The listener is
     * only attached when Config.sIsQxGlp is false, and mLocationCallback must be non-null by then.
     */
    private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String nmea, long timestamp) {
            parseNmea(nmea);
            if (!isQxSdkSupportNmea(nmea)) {
                mLocationCallback.onNmeaSentence(nmea);
            }
            Log.w(TAG, "onNmeaMessage mHdop: " + mHdop);
        }
    };

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    private GpsLocationProvider() {
    }

    /**
     * Averages carrier-to-noise density over the satellites reporting a positive value. For
     * example, readings of 40, 30 and 0 dB-Hz give a count of 2 and an average of 35.
     */
    private GnssStatus.Callback mStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (status == null) {
                return;
            }
            float cn0Sum = 0;
            float cn0 = 0;
            int satsUseds = 0;


            for (int i = 0; i < status.getSatelliteCount(); i++) {
                try {
                    // A failure while reading one satellite counts as 0, so that satellite is left
                    // out instead of ending the loop.
                    cn0 = status.getCn0DbHz(i);
                } catch (Exception e) {
                    Log.i(TAG, "onSatelliteStatusChanged getCn0DbHz Exception:" + e.toString());
                    cn0 = 0;
                }

                // The count only covers satellites with a signal above zero; it is not the number
                // used in a fix.
                if (cn0 > 0) {
                    cn0Sum += cn0;
                    satsUseds++;
                }

            }

            if (satsUseds > 0) {
                mAvgCn0 = cn0Sum / satsUseds;
            } else {
                mAvgCn0 = 0;
            }
            mSatNums = satsUseds;

        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

    };


    /**
     * Each platform fix goes straight to Asdk, together with the latest satellite and HDOP values.
     */
    @Override
    public void onLocationChanged(Location location) {
        sendLocation(location);
    }

    /**
     * Double-checked locking: the lock is taken only while sInstance is null, and the second check
     * stops two threads from each creating an instance.
     */
    public static GpsLocationProvider getInstance() {
        if (null == sInstance) {
            synchronized (GpsLocationProvider.class) {
                if (null == sInstance) {
                    sInstance = new GpsLocationProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Needs options carrying a context, because mContext is dereferenced to get the
     * LocationManager. An existing LocationManager is kept, so calling init again only refreshes
     * the fields, the callback, the handler, the Asdk setup and the sensors.
     */
    @Override
    public void init(AbLocationProvider.ProviderBuilder builder) {
        Logger.d("GpsLocationProvider init");
        Options options = builder.options;
        if (null != options) {
            mContext = options.getContext();
            mAppKey = options.getAppKey();
            mAppSecret = options.getAppSecret();
            mDeviceId = options.getDeviceId();
            mDeviceType = options.getDeviceType();
            mSerialPath = options.getSerialPath();
            mLogPath = options.getLogPath();
            mType = options.getType();
            mScenario = options.getScenario();
        }

        mLocationCallback = builder.callback;
        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none, so init must run on a thread that has a Looper.
        mHandler = new ReportHandler();
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        Asdk.getInstance().initAsdk(options, mAlgoCallback);

        if (IMU_SUPPORT) {
            initSensors();
        }

    }


    @Override
    public void setSensorConfig(String GyroscopeName, String AccelerometerName, String Magnetic, String Pressure) {
        Asdk.getInstance().setSensorConfig_(GyroscopeName, AccelerometerName, Magnetic, Pressure);
    }

    @Override
    public void sendSensor(long timeStamp, int sensorType, float x, float y, float z) {
        Asdk.getInstance().sendSenser_(timeStamp, sensorType, x, y, z);
    }


    /**
     * Reads a system property through reflection on the hidden android.os.SystemProperties class.
     * It returns "" when one of the listed reflection exceptions is thrown; other exceptions
     * propagate.
     */
    private String getSystemProperties(String key) {
        Class<?> c = null;
        Object object = null;
        String ret = "";
        try {
            c = Class.forName("android.os.SystemProperties");
            object = c.newInstance();
            Method method = c.getDeclaredMethod("get", new Class[]{String.class});

            ret = (String) method.invoke(object, key);
            return ret;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void setSystemProperty(String key, String value) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("set", new Class[]{String.class, String.class});
            // The class object is passed as the receiver; for a static method the receiver
            // argument is ignored.
            method.invoke(clz, new Object[]{key, value});


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the .xml name, the file is read as plain key=value lines. Keys other than the four
     * listed are ignored. A missing file returns at once and leaves the fields unchanged.
     */
    private void getAccoutFromXml() {
        File file = new File("/data/account.xml");
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/data/account.xml")));
            String temp = "";
            while ((temp = reader.readLine()) != null) {
                // Splitting on every '=' means only the text between the first and the second '='
                // is kept as the value.
                String[] item = temp.split("=");
                if (item.length >= 2) {
                    switch (item[0]) {
                        case "devicetype":
                            myDeviceType = item[1].trim();
                            break;
                        case "deviceid":
                            myDeviceId = item[1].trim();
                            break;
                        case "appkey":
                            myAppkey = item[1].trim();
                            break;
                        case "appsecret":
                            myAppSecret = item[1].trim();
                            break;

                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Without fine-location permission it returns at once, so nothing is registered and Asdk is
     * not started.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdate() {
        Logger.d("GpsLocationProvider requestLocationUpdate mLocationManager == " + mLocationManager);

        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (mLocationManager != null) {
            if (!Config.sIsQxGlp) {
                // A 1000 ms interval with a 0 m minimum distance asks for a fix every second
                // whether or not the device moves. This step is skipped when Config.sIsQxGlp is
                // set.
                mLocationManager.requestLocationUpdates(mMyProvider, 1000, 0.0f, this);
            }

            // GnssStatus.Callback needs API 24; older releases fall back to the GpsStatus
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLocationManager.registerGnssStatusCallback(mStatusCallback);
            } else {
                mLocationManager.addGpsStatusListener(new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    }
                });
            }
        }

        // OnNmeaMessageListener needs API 24, so on older releases no NMEA is collected here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Config.sIsQxGlp) {
            mLocationManager.addNmeaListener(nmeaListener);
        }

        if (IMU_SUPPORT) {
            startSensor();
        }
        Asdk.getInstance().start_();
    }

    /**
     * Undoes requestLocationUpdate and then stops Asdk, leaving the singleton ready for another
     * request without a new init.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void removeLocationUpdate() {
        Logger.d("GpsLocationProvider removeLocationUpdate");
        if (mLocationManager != null) {
            if (!Config.sIsQxGlp) {
                mLocationManager.removeUpdates(this);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLocationManager.unregisterGnssStatusCallback(mStatusCallback);
            }
        }
        if (IMU_SUPPORT) {
            stopSensor();
        }
        // If close has already set mLocationManager to null, this call throws a
        // NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Config.sIsQxGlp) {
            mLocationManager.removeNmeaListener(nmeaListener);
        }

        Asdk.getInstance().stop_();
    }

    @Override
    public void updateNetState(int networkType) {
        Logger.d("GpsLocationProvider updateNetState: " + networkType);
        Asdk.getInstance().updateConnStatus_(networkType);
    }

    @Override
    public void setPostionMode(int sdkMode, int aspnMode) {
        Asdk.getInstance().setPositionMode_(sdkMode, aspnMode);
    }

    /**
     * mLocationManager is cleared so that a later init fetches a new one.
     */
    @Override
    public void close() {
        Logger.d("GpsLocationProvider close");
        if (mLocationManager != null) {
            mLocationManager = null;
        }
        Asdk.getInstance().cleanUp_();

    }

    /**
     * True for sentences that Asdk reports itself; nmeaListener uses this to avoid passing them to
     * the caller twice.
     */
    public static boolean isQxSdkSupportNmea(String nmea) {
        return null != nmea && (nmea.contains("GGA")
                || nmea.contains("RMC") || nmea.contains("ACCUR"));
    }

    /**
     * Sends the values left by the most recent callbacks, which may come from an earlier moment
     * than the fix itself.
     */
    public static void sendLocation(Location location) {
        Asdk.getInstance().sendLocation_(location, mSatNums, mAvgCn0, mHdop);
    }

    /**
     * Only refreshes the shared HDOP and prefix state; the timestamp is not used.
     */
    public static void sendNmea(String nmea, long timestamp) {
        parseNmea(nmea);
    }

    /**
     * Each method passes Asdk's callbacks on only while a caller callback is set, so results
     * produced before init or after the callback is cleared are dropped.
     */
    private final class CallbackAdapter implements LocationCallback {
        @Override
        public void onStatusUpdate(int statusCode, String message) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onStatusUpdate(statusCode, message);
            }
        }

        @Override
        public void onLocationUpdate(QxLocation qxLocation) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onLocationUpdate(qxLocation);
            }
        }

        @Override
        public void onNmeaSentence(String sentence) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                if (null != sentence) {
                    // Swaps the GPS prefix for the one the device last reported. For example, with
                    // mGGAType "$GNGGA", "$GPGGA,..." becomes "$GNGGA,...". GGA is checked first,
                    // so a sentence containing both prefixes has only the GGA one rewritten,
                    // though every occurrence of that prefix is replaced.
                    if (sentence.contains("$GPGGA") && StringUtil.isNotBlank(mGGAType)
                            && !"$GPGGA".equals(mGGAType)) {
                        sentence = sentence.replace("$GPGGA", mGGAType);
                    } else if (sentence.contains("$GPRMC") && StringUtil.isNotBlank(mRMCType)
                            && !"$GPRMC".equals(mRMCType)) {
                        sentence = sentence.replace("$GPRMC", mRMCType);
                    }
                }
                mLocationCallback.onNmeaSentence(sentence);
            }
        }

        @Override
        public void onRawMessage(String message) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onRawMessage(message);
            }
        }
    }

    /**
     * Runs on the Looper of the thread that called init. A message whose what equals
     * SET_SYSTEM_LOCATION_REPORT_DELAY sets mReportSystemLocation; any other message is ignored.
     */
    private final class ReportHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_SYSTEM_LOCATION_REPORT_DELAY) {
                mReportSystemLocation = true;
            }
        }
    }

}
