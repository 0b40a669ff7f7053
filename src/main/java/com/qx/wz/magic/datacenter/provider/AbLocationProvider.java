/*
 * Base class for location providers. It holds the configuration that a subclass's init copies in,
 * and NMEA state parsed from GGA and RMC sentences (the talker prefixes and the HDOP). It also
 * runs the inertial sensors. initSensor starts a background HandlerThread whose handler later
 * receives sensor events. initSensors needs mContext, picks a sensor of each kind and passes their
 * names to the setSensorConfig hook. startSensor registers SensorEventDispatcher, which turns
 * accelerometer and gyroscope events into sendSensor calls; stopSensor unregisters them and
 * closeSensor shuts the thread down. Subclasses supply the abstract lifecycle methods and override
 * the two sensor hooks.
 */
package com.qx.wz.magic.datacenter.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.StringUtil;

/**
 * 定位提供器抽象类
 */

public abstract class AbLocationProvider {
    private static String TAG = AbLocationProvider.class.getSimpleName();

    /**
     * Values for the networkState argument of updateNetState.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_NO_NETWORK = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_GSM = 3;
    protected String mModule;
    protected Context mContext;

    protected String mAppKey;
    protected String mAppSecret;
    protected String mDeviceId;
    protected String mDeviceType;
    protected String mSerialPath;
    protected String mLogPath;
    protected String mType;
    protected int mScenario;
    protected int mDataSource;
    protected int mDefaultBaudRate;
    protected int mRealBaudRate;
    protected int mConnect;


    protected LocationCallback mLocationCallback;

    protected Bundle mExtra;

    /**
     * Talker prefix of the latest GGA or RMC sentence seen by parseNmea, starting as the GPS
     * prefixes. These are static, so every provider instance shares them and the last parse wins.
     */
    public static String mGGAType = "$GPGGA";
    public static String mRMCType = "$GPRMC";

    /**
     * HDOP taken from field 8 of the latest GGA sentence. It is 0 until one arrives, and is reset
     * to 0 when that field is blank.
     */
    public static float mHdop;

    /**
     * Passed to registerListener as a sampling period in microseconds: 2000 µs asks for about 500
     * events per second from each sensor, which the platform treats as a hint.
     */
    private static int SENSOR_DELAY = 2000;

    protected AbLocationProvider() {

    }

    public Sensor mGyroscope, mAccelerometer, mMagnetic, mPressure;
    public SensorManager mSensorManager;
    public SensorEventDispatcher mSensorListener;

    /**
     * Handler on sensorThread's looper. startSensor passes it to registerListener so sensor
     * callbacks run on that background thread.
     */
    private Handler mHandler;
    private HandlerThread sensorThread;

    /**
     * Must run before startSensor, or mHandler is still null when the listeners are registered.
     */
    public void initSensor() {
        sensorThread = new HandlerThread(TAG);
        sensorThread.start();
        mHandler = new Handler(sensorThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    /**
     * The sentence is split on commas and field 0 is kept as its prefix. For example,
     * "$GNGGA,...,1.2,..." with 1.2 in field 8 sets mGGAType to "$GNGGA" and mHdop to 1.2. Any
     * sentence containing "GGA" takes the first branch, so RMC is checked only for sentences
     * without "GGA".
     */
    public static void parseNmea(String nmea) {
        if (nmea != null) {
            if (nmea.contains("GGA")) {
                String[] gga = nmea.split(",");
                // Nine fields are needed to read index 8; a shorter GGA sentence leaves both
                // statics unchanged.
                if (gga != null && gga.length >= 9) {
                    try {
                        mGGAType = gga[0];
                        if (StringUtil.isNotBlank(gga[8])) {
                            mHdop = Float.parseFloat(gga[8]);
                        } else {
                            mHdop = 0;
                        }
                    } catch (Exception e) {

                    }
                }
            } else if (nmea.contains("RMC")) {
                String[] rmc = nmea.split(",");
                if (rmc != null && rmc.length > 0) {
                    mRMCType = rmc[0];
                }
            }
        }
    }

    /**
     * Needs mContext, which the subclass's init sets. For gyroscope, accelerometer and
     * magnetometer the uncalibrated type is preferred and the calibrated type is the fallback. A
     * sensor that is missing stays null and its name is passed on as an empty string. mPressure is
     * not looked up here, so its name comes from whatever value the field already holds.
     */
    public void initSensors() {

        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }

        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        if (mGyroscope == null) {
            mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }

        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
        if (mAccelerometer == null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        if (mMagnetic == null) {
            mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        String AccelerometerName = "";
        String GyroscopeName = "";
        String MagneticName = "";
        String PressureName = "";

        if (null != mAccelerometer) {
            AccelerometerName = mAccelerometer.getName();
        }
        if (null != mGyroscope) {
            GyroscopeName = mGyroscope.getName();
        }
        if (null != mMagnetic) {
            MagneticName = mMagnetic.getName();
        }
        if (null != mPressure) {
            PressureName = mPressure.getName();
        }
        // Sends the chosen names to the subclass hook, which does nothing in this class.
        setSensorConfig(GyroscopeName, AccelerometerName, MagneticName, PressureName);
    }


    public void setSensorConfig(String GyroscopeName, String AccelerometerName, String Magnetic, String Pressure) {

    }


    /**
     * Does nothing until initSensors has set mSensorManager. Each call creates a new dispatcher,
     * so stopSensor can only unregister the most recent one. Only the accelerometer and gyroscope
     * are registered; the magnetometer is resolved but not subscribed.
     */
    public void startSensor() {
        if (null != mSensorManager) {
            mSensorListener = new SensorEventDispatcher();

            // registerListener returns false when the uncalibrated sensor is missing or cannot be
            // registered. Only then is the calibrated variant tried, so each kind is subscribed at
            // most once.
            if (!mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED), SENSOR_DELAY, mHandler)) {
                mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SENSOR_DELAY, mHandler);
            }

            if (!mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), SENSOR_DELAY, mHandler)) {
                mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SENSOR_DELAY, mHandler);
            }
        }
    }


    // Forwards accelerometer readings as type 1 and gyroscope readings as type 2
    private class SensorEventDispatcher implements SensorEventListener {


        /**
         * Readings are stamped with SystemClock.elapsedRealtime() in milliseconds at delivery, not
         * with event.timestamp. Only values[0..2] are forwarded as x, y and z. Sensor types not
         * listed keep -1 and are dropped.
         */
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int sensorType = event.sensor.getType();
            int qxSensorType = -1;
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:// 35
                    qxSensorType = 1;
                    break;
                case Sensor.TYPE_ACCELEROMETER:// 1
                    qxSensorType = 1;
                    break;
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED://16
                    qxSensorType = 2;
                    break;
                case Sensor.TYPE_GYROSCOPE://4
                    qxSensorType = 2;
                    break;
            }
            if (qxSensorType != -1) {
                AbLocationProvider.this.sendSensor(SystemClock.elapsedRealtime(), qxSensorType, values[0], values[1], values[2]);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    public abstract void close();

    public abstract void init(ProviderBuilder build);

    public abstract void removeLocationUpdate();

    public abstract void requestLocationUpdate();

    public abstract void updateNetState(int networkState);

    public abstract void setPostionMode(int msaModule, int mseModule);


    /**
     * Hook that receives every forwarded sensor reading; it does nothing in this class.
     */
    public void sendSensor(long timeStamp, int sensorType, float x, float y, float z) {


    }

    /**
     * Unregisters both variants of each kind, because startSensor may have registered either one.
     */
    public void stopSensor() {
        if (null != mSensorManager && null != mSensorListener) {
            mSensorManager.unregisterListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED));
            mSensorManager.unregisterListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            mSensorManager.unregisterListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED));
            mSensorManager.unregisterListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        }
    }

    /**
     * Prints the secret as "***" when it is set and as null when it is not.
     */
    @Override
    public String toString() {
        return "AbLocationProvider{" +
                "mContext=" + mContext +
                ", mAppKey='" + mAppKey + '\'' +
                ", mAppSecret='" + (mAppSecret == null ? null : "***") + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mSerialPath='" + mSerialPath + '\'' +
                ", mLogPath='" + mLogPath + '\'' +
                ", mType='" + mType + '\'' +
                ", mScenario='" + mScenario + '\'' +
                '}';
    }

    /**
     * Clears pending messages first, then quits the thread's looper.
     */
    public void closeSensor() {
        quitHandler(mHandler);
        quitHandlerThread(sensorThread);
    }


    /**
     * quitSafely ends the looper after any messages already due have been handled. Exceptions are
     * logged and not rethrown.
     */
    public void quitHandlerThread(HandlerThread thread) {
        try {
            if (thread != null && thread.isAlive()) {
                thread.quitSafely();
            }
        } catch (Exception e) {
            BLog.d(TAG, "quitHandlerThread:" + e.toString());
        }
    }

    public void quitHandler(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Self-typed builder: T is the concrete subclass, so chained setters return that subclass type
     * through an unchecked cast. init reads the options and callback fields directly.
     */
    public static class ProviderBuilder<T extends ProviderBuilder> {
        protected Options options;
        protected LocationCallback callback;

        public T setOptions(Options options) {
            this.options = options;
            return (T) this;
        }

        public T setCallback(LocationCallback callback) {
            this.callback = callback;
            return (T) this;
        }

    }
}
