/*
 * Holds shared sensor settings: plain sample-rate values, small sensor index numbers, single-bit
 * type masks, and a lookup from each mask to the matching android.hardware.Sensor type constant.
 * The masks are distinct powers of two, so several can be OR-ed into one int and tested with AND.
 */
package com.milafen.android.common.vo;

import android.hardware.Sensor;

import java.util.HashMap;
import java.util.Map;

public class SensorConstants {
    //rate
    public static final int SENSOR_RATE_1 = 1;
    public static final int SENSOR_RATE_5 = 5;
    public static final int SENSOR_RATE_10 = 10;
    public static final int SENSOR_RATE_25 = 25;
    public static final int SENSOR_RATE_50 = 50;
    public static final int SENSOR_RATE_100 = 100;

    //type
    /**
     * 0000 0001
     */
    public static final int SENSOR_INDEX_ACCEL = 0;
    /**
     * 0000 0002
     */
    public static final int SENSOR_INDEX_MAGN = 1;
    /**
     * 0000 0004
     */
    public static final int SENSOR_INDEX_GYRO = 2;
    /**
     * 采集传感器类型 0000 0010
     */
    public static final int SENSOR_TYPE_MASK_ACCEL = 2;
    public static final int SENSOR_TYPE_MASK_MAGN = 4;
    public static final int SENSOR_TYPE_MASK_GYRO = 16;
    public static final int SENSOR_TYPE_MASK_TEMP = 32;
    public static final int SENSOR_TYPE_MASK_ORIEN = 64;
    public static final int SENSOR_TYPE_MASK_PRESS = 8;


    /**
     * Keys are single mask values only; a combined mask such as ACCEL|GYRO (2|16 = 18) is not a
     * key, so get returns null for it and callers must test each bit separately.
     */
    public static final Map<Integer, Integer> sensorTypes;

    static {
        sensorTypes = new HashMap<Integer, Integer>();
        sensorTypes.put(SENSOR_TYPE_MASK_ACCEL, Sensor.TYPE_ACCELEROMETER);
        sensorTypes.put(SENSOR_TYPE_MASK_MAGN, Sensor.TYPE_MAGNETIC_FIELD);
        sensorTypes.put(SENSOR_TYPE_MASK_PRESS, Sensor.TYPE_PRESSURE);
        sensorTypes.put(SENSOR_TYPE_MASK_GYRO, Sensor.TYPE_GYROSCOPE);
        sensorTypes.put(SENSOR_TYPE_MASK_TEMP, Sensor.TYPE_AMBIENT_TEMPERATURE);
        sensorTypes.put(SENSOR_TYPE_MASK_ORIEN, Sensor.TYPE_ORIENTATION);
    }
}
