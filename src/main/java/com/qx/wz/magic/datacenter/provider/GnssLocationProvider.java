/*
 * Turns platform GNSS callbacks and pushed sensor samples into calls on the Asdk engine, and
 * relays results to the caller's LocationCallback. init must run first: it starts a work thread
 * and a GNSS thread, copies Options into inherited fields, stores the callback and hands a
 * GnssCallbackForwarder to Asdk. requestLocationUpdate then registers the location, measurement,
 * NMEA and satellite-status listeners. Measurement events from the GNSS thread and paired
 * accelerometer/gyroscope samples from sendSensor are packed into Lists and posted to the work
 * thread, which unpacks them by message code. GGA/RMC sentences become a QxLocation sent to Asdk
 * with the satellite count and mean C/N0 that the status callback keeps in static fields.
 */
package com.qx.wz.magic.datacenter.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用google GnssMeasurement相关API获取的原始数据做定位
 * 可按指定的前缀输出相应NMEA语句
 */
public class GnssLocationProvider extends AbLocationProvider {
    /**
     * Written in place of "$GPGGA" by onNmeaSentence when prefixOverrideEnabled is true; while it
     * is blank or still equal to "$GPGGA", no replacement happens (rmcPrefix works the same way
     * for "$GPRMC").
     */
    private static String ggaPrefix = "$GPGGA"; //映射关系：外界传入$GPGGA->ggaPrefix
    private static String rmcPrefix = "$GPRMC"; //映射关系：外界传入$GPRMC->rmcPrefix
    /**
     * Static so the satellite-status callback can publish the number of satellites with positive
     * C/N0, and the NMEA listener can read it when it sends a location; averageCn0 holds their
     * mean.
     */
    private static int satelliteCount = 0;
    private static float averageCn0 = 0;
    private static String logTag = "GnssLocationProvider";
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile GnssLocationProvider sharedInstance;
    /**
     * Registered with Asdk in init instead of mLocationCallback, so NMEA prefixes can be rewritten
     * before delivery.
     */
    private GnssCallbackForwarder forwardingCallback = new GnssCallbackForwarder();
    private LocationManager locationManager;
    private Handler workHandler;
    private Handler gnssHandler;
    private HandlerThread workThread;
    private HandlerThread gnssThread;
    /**
     * Set by the first non-null measurement event and cleared by requestLocationUpdate, so
     * "GnssMeasurement OK!" is reported once per request.
     */
    private boolean measurementReceived = false;
    //是否开启输出指定NMEA语句的机制
    private boolean prefixOverrideEnabled = false;
    /**
     * Holds the list returned by DeviceUtils.syncGgaAndRmc; pendingNmeaSentences holds only the
     * latest GGA or RMC sentence, since it is cleared before each add.
     */
    private List<String> syncedSentences = new ArrayList<>();
    private List<String> pendingNmeaSentences = new ArrayList<>();
    // 需要保留加速度/角速度状态，供数据匹配逻辑使用
    private long lastSensorTimestamp = 0;

    // 监听限制每 20ms 上传一次
    private boolean accelReady = false;

    private boolean gyroReady = false;

    /**
     * Index 0 holds the accelerometer type (1), index 1 the gyroscope type (2).
     */
    private int[] sensorTypes = new int[2];

    /**
     * Entries 0–2 are accelerometer x, y, z; entries 3–5 are gyroscope x, y, z.
     */
    private float[] sensorValues = new float[6];

    private long lastGnssTimestamp = 0;
    private long lastMeasurementTimestamp = 0;

    /**
     * Double-checked lazy singleton: the lock is taken only while no instance exists.
     */
    public static GnssLocationProvider getInstance() {
        if(sharedInstance == null) {
            synchronized (GnssLocationProvider.class) {
                if (sharedInstance == null) {
                    sharedInstance = new GnssLocationProvider();
                }
            }
        }
        return sharedInstance;
    }

    @Override
    public void init(ProviderBuilder providerBuilder) {
        Options options = providerBuilder.options;

        initSensor();

        // GNSS measurement callbacks are delivered on gnssThread, while Asdk calls run on
        // workThread, so the two never share a thread.
        workThread = new HandlerThread("GnssLocationProvider_Work");
        workThread.start();
        gnssThread = new HandlerThread("GnssLocationProvider_Gnss");
        gnssThread.start();

        workHandler = new Handler(workThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Code 101 carries [GnssClock, List<GnssMeasurement>, elapsedRealtime at receipt]
                // from measurementCallback; code 100 carries [elapsedRealtime, sensorTypes,
                // sensorValues] from sendSensor. The casts rely on these list orders.
                switch (msg.what) {
                    case 101:
                        List msg_list = (List) msg.obj;
                        GnssClock gnssClock = (GnssClock) msg_list.get(0);
                        List<GnssMeasurement> measurementList = (List<GnssMeasurement>) msg_list.get(1);
                        long sys_time = (long) msg_list.get(2);
                        Log.w(logTag, "MSG_SEND_MEASUREMENT_DATA sys_time: " + sys_time);
                        Asdk.getInstance().sendMeaMsgs_(gnssClock, measurementList, null, sys_time);
                        break;

                    case 100:
                        msg_list = (List) msg.obj;
                        long timestamp = (long) msg_list.get(0);
                        int[] types = (int[]) msg_list.get(1);
                        float[] values = (float[]) msg_list.get(2);
                        Log.w(logTag, "MSG_SEND_SENSOR_DATA time: " + timestamp);
                        Asdk.getInstance().sendSensers_(timestamp, types, values);
                        break;
                }
                // Returning false lets Handler go on to its own handleMessage, which a plain
                // Handler leaves empty.
                return false;
            }
        });
        gnssHandler = new Handler(gnssThread.getLooper());

        // Resets pairing and timestamp state so a repeated init starts with no half-filled sensor
        // pair.
        lastSensorTimestamp = 0;
        accelReady = false;
        gyroReady = false;
        lastGnssTimestamp = 0;
        lastMeasurementTimestamp = 0;
        // With null options the inherited fields keep their earlier values, and mContext must
        // already be set for the getSystemService call below.
        if (options != null) {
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
        mLocationCallback = providerBuilder.callback;
        // The LocationManager is fetched once and reused across later init calls.
        if(locationManager == null) {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        Asdk.getInstance().initAsdk(options,forwardingCallback);
        initSensors();
    }

    @RequiresApi(api = 24)
    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdate() {
        Log.w(logTag, "requestLocationUpdate");
        // Cleared so the next measurement event reports "GnssMeasurement OK!" again.
        measurementReceived = false;
        // GPS updates every 1000 ms with no minimum distance; locationListener ignores these
        // fixes, and locations sent to Asdk come from NMEA sentences instead.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,0 , locationListener);
        // Measurement events are delivered on gnssThread's looper via gnssHandler.
        locationManager.registerGnssMeasurementsCallback(measurementCallback, gnssHandler);
        locationManager.addNmeaListener(nmeaMessageListener);
        locationManager.registerGnssStatusCallback(satelliteStatusCallback);
        Asdk.getInstance().start_();

        // Status 0 with a waiting message; the first measurement event later reports OK.
        if (mLocationCallback != null) {
            mLocationCallback.onStatusUpdate(0 , "waiting for GnssMeasurement......");
        }

        startSensor();
    }

    @RequiresApi(api = 24)
    @Override
    public void removeLocationUpdate() {

        // Guards against being called before init has obtained the LocationManager.
        if(locationManager != null) {
            Log.w(logTag, "removeLocationUpdate");
            locationManager.removeUpdates(locationListener);
            locationManager.unregisterGnssMeasurementsCallback(measurementCallback);
            locationManager.unregisterGnssStatusCallback(satelliteStatusCallback);
        }

        Asdk.getInstance().stop_();
        stopSensor();

    }

    @Override
    public void updateNetState(int state) {
        Asdk.getInstance().updateConnStatus_(state);
    }

    @Override
    public void setPostionMode(int positionMode, int timeInterval) {
        Asdk.getInstance().setPositionMode_(positionMode, timeInterval);
    }

    @Override
    public void close() {
        Asdk.getInstance().cleanUp_();
        quitHandler(workHandler);
        quitHandler(gnssHandler);
        quitHandlerThread(workThread);
        quitHandlerThread(gnssThread);
        closeSensor();
    }

    @Override
    public void setSensorConfig(String posX, String posY, String posZ, String eulerDeg) {
        Asdk.getInstance().setSensorConfig_(posX, posY, posZ, eulerDeg);
    }

    @Override
    public void sendSensor(long time, int type, float x, float y, float z) {
        // The first sample seeds the timer. Example: accel at 1000 seeds it; gyro at 1010 makes
        // both ready but 10 < 20, so nothing is posted; accel at 1020 gives 20 ≥ 20, so the pair
        // is posted and the timer becomes 1020.
        if (lastSensorTimestamp == 0) {
            lastSensorTimestamp = time;
        }
        // Types other than 1 and 2 store nothing but still run the upload check below.
        if (type == 1) {
            accelReady = true;
            sensorTypes[0] = type;
            sensorValues[0] = x;
            sensorValues[1] = y;
            sensorValues[2] = z;
        } else if (type == 2) {
            gyroReady = true;
            sensorTypes[1] = type;
            sensorValues[3] = x;
            sensorValues[4] = y;
            sensorValues[5] = z;
        }

        // 两路传感器数据都已到齐且距上次上传至少20ms时才上传
        if (accelReady && gyroReady && (time - lastSensorTimestamp) >= 20) {
            lastSensorTimestamp = time;
            accelReady = false;
            gyroReady = false;

            // The message carries the post time from elapsedRealtime rather than the time
            // argument, and the two arrays go in by reference.
            List list = new ArrayList(3);
            list.add(SystemClock.elapsedRealtime());
            list.add(sensorTypes);
            list.add(sensorValues);

            Message.obtain(workHandler, 100, list).sendToTarget();
        }
    }

    /**
     * 回调转发类
     */
    private final class GnssCallbackForwarder implements LocationCallback {

        @Override
        public void onStatusUpdate(int status, String message) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                //只有在收到GnssMeasurement时才能确定状态
                if (measurementReceived) {

                } else {
                }
            }
        }

        @Override
        public void onLocationUpdate(QxLocation location) {
            // Results are dropped while no callback is set.
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onLocationUpdate(location);
            }
        }

        /**
         * onNmeaSentence返回之前先用外界指定的前缀进行重新拼接
         * @param nmeaSentence NMEA语句
         */
        @Override
        public void onNmeaSentence(String nmeaSentence) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                //指定前缀的情况下
                if(prefixOverrideEnabled && nmeaSentence != null) {

                    if(nmeaSentence.contains("$GPGGA")
                            //如果外界指定的ggaPrefix不为空且与$GPGGA不同
                            && StringUtil.isNotBlank(ggaPrefix)
                            && !"$GPGGA".equals(ggaPrefix))
                    {
                        //进行前缀的替换
                        nmeaSentence = nmeaSentence.replace("$GPGGA", ggaPrefix);
                    } else if (nmeaSentence.contains("$GPRMC")
                            && StringUtil.isNotBlank(rmcPrefix)
                            && !"$GPRMC".equals(rmcPrefix)) {
                        //进行前缀的替换
                        nmeaSentence = nmeaSentence.replace("$GPRMC", rmcPrefix);

                    }

                }
                mLocationCallback.onNmeaSentence(nmeaSentence);
            }
        }

        @Override
        public void onRawMessage(String message) {
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onRawMessage(message);
            }
        }

    }

    //lbs位置
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    //原始数据
    GnssMeasurementsEvent.Callback measurementCallback = new GnssMeasurementsEvent.Callback() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
            super.onGnssMeasurementsReceived(event);
            BLog.d(logTag, "onGnssMeasurementsReceived");
            // The status is reported only for the first non-null event after a request.
            if (!measurementReceived) {
                if(event != null) {
                    //确认该事件有可用数据
                    if (mLocationCallback != null)
                        mLocationCallback.onStatusUpdate(0, " GnssMeasurement OK!");
                }
            }

            if (event != null) {
                measurementReceived = true;

                // Measurements are copied into a new list before posting, so the work thread gets
                // its own list.
                List measurements = new ArrayList(event.getMeasurements().size());
                measurements.addAll(event.getMeasurements());

                // The order clock, measurements, time matches how case 101 unpacks it.
                List msg_list = new ArrayList(5);
                msg_list.add(event.getClock());
                msg_list.add(measurements);
                msg_list.add(SystemClock.elapsedRealtime());

                Log.w(logTag, "MSG_SEND_MEASUREMENT_DATA send sys_time: ");
                Message.obtain(workHandler, 101, msg_list).sendToTarget();
            }
        }

        @Override
        public void onStatusChanged(int status) {
            Log.w(logTag, "onStatusChanged status:" + status);
            super.onStatusChanged(status);
        }
    };

    //卫星状态回调
    private GnssStatus.Callback satelliteStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (status == null)
                return;
            float cn0 = 0.0f;
            // Locals shadow the static fields; the results are published only at the end.
            int satelliteCount = 0;
            float averageCn0 = 0.0f;

            for (int i = 0; i < status.getSatelliteCount(); i++) {

                //此处捕获可能的个例
                try {
                    // A reading that throws is treated as 0 and left out of the count.
                    cn0 = status.getCn0DbHz(i);
                } catch (Exception e) {
                    BLog.i(logTag, "onSatelliteStatusChanged getCn0DbHz Exception:" + e.toString());
                    cn0 = 0;
                }

                // Only positive C/N0 values count. Example: values 30, 0, 40 give a count of 2 and
                // an average of 35.
                if (cn0 > 0.0f) {
                    averageCn0 += cn0;
                    satelliteCount++;
                }
            }

            if (satelliteCount > 0) {
                averageCn0 = averageCn0 / satelliteCount;
            } else {
                averageCn0 = 0.0f;
            }

            GnssLocationProvider.averageCn0 = averageCn0;
            GnssLocationProvider.satelliteCount = satelliteCount;
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }
    };

    private final OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String nmea, long timestamp) {
            parseNmea(nmea);
            // Only sentences containing GGA or RMC lead to a location.
            if (StringUtil.isNotBlank(nmea) && (nmea.contains("GGA") || nmea.contains("RMC"))) {
                BLog.w(logTag, "getLocationFromGga nmea : " + nmea);
                // Because the list is cleared first, syncGgaAndRmc receives just this sentence; a
                // location is sent only when it returns at least two entries.
                if (pendingNmeaSentences != null) {
                    pendingNmeaSentences.clear();
                    pendingNmeaSentences.add(nmea);
                }

                syncedSentences = DeviceUtils.syncGgaAndRmc(pendingNmeaSentences);
                if (syncedSentences != null && syncedSentences.size() >= 2) {
                    QxLocation qxLocation = DeviceUtils.transferLocationFromNmeas(syncedSentences);
                    syncedSentences.clear();

                    // When conversion yields null, Asdk still gets a blank Location with zero
                    // satellite count, C/N0 and HDOP.
                    if (qxLocation != null) {
                        Asdk.getInstance().sendLocation_(qxLocation, satelliteCount, averageCn0, mHdop);
                    } else {
                        Asdk.getInstance().sendLocation_(new Location(""), 0, 0.0f, 0.0f);
                    }
                }
            }
        }
    };
}
