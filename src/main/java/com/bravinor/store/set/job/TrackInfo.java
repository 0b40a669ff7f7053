/*
 * Parses one track point from a JSON object with short keys into public fields, scaling raw
 * integers into display values. Each field is read through getData, which treats a missing key as
 * 0, and most are then divided by 10 or 100. Pitch and roll also drop an offset of 1800, and yaw
 * is wrapped into the range 0 to under 360. Only the low-voltage warning value is required, and it
 * is parsed from a string. The index argument is stored as given.
 */
package com.bravinor.store.set.job;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfo {
    /**
     * Short JSON keys read by the constructor; each one feeds exactly one field below.
     */
    static final String GPS_TIME = "gt";
    static final String PITCH = "p";
    static final String ROLL = "r";
    static final String YAW = "y";
    static final String SPEED = "s";
    static final String RADAR_HEIGHT = "rh";
    static final String BAROMETRIC_HEIGHT = "bh";
    static final String FLY_TIME = "ft";
    static final String THROTTLE = "a";
    static final String VOLTAGE = "v";
    static final String VEHICLE_MODE = "m";
    static final String FLIGHT_STATUS = "st";
    static final String LATITUDE = "la";
    static final String LONGITUDE = "lo";
    static final String GPS_HEIGHT = "h";
    static final String PUMP = "pu";
    static final String PRESSURE_SENSOR = "ps";
    static final String GYRO_SENSOR = "g";
    static final String RC_SIGNAL_STATUS = "re";
    static final String ACCELERATOR_SENSOR = "ac";
    static final String GEOMAGNETIC_SENSOR = "c";
    static final String VIBRATION_SENSOR = "sh";
    static final String SATELLITES_COUNT = "sc";
    static final String FIX_TYPE = "gm";
    static final String FLOW = "f";
    static final String TARGET_TYPE = "gp";
    static final String RADAR_STATE = "gv";
    static final String SPRAY_WIDE = "pd";
    static final String LOW_VOLTAGE_WARNING_VALUE = "pv";
    static final String WORK_AREA = "wa";
    static final String WORK_DISTANCE = "wd";
    static final String FLY_DISTANCE = "fd";
    static final String START_TIME = "his";

    public final int index;
    public final long gpsTime;
    public final double pitch;
    public final double roll;
    /**
     * Not final because the constructor corrects a negative result after the modulo.
     */
    public double yaw;
    public final double speed;
    public final double radarHeight;
    public final double barometricHeight;
    public final int flightTime;
    public final double throttle;
    public final int voltage;
    public final int vehicleMode;
    public final int flightState;
    /**
     * Latitude and longitude are kept as the raw integers with no scaling.
     */
    public final int la;
    public final int lo;
    public final int gpsHeight;
    public final double pump;
    public final int level;
    public final int gyro;
    public final int rc;
    public final int accelerometer;
    public final int compass;
    public final int shock;
    public final int satellitesCount;
    public final int fixType;
    public final double flow;
    public final int gpsEph;
    public final int gv;
    public final double sprayWidth;
    public final double promptVaue;
    public final double workArea;
    public final double workDis;
    public final double flyDis;
    public final long startTime;

    public TrackInfo(JSONObject jsonObject, int index) throws JSONException {
        this.index = index;
        // Read as a long and defaulted to 0 here, because getData would only return an int.
        this.gpsTime = jsonObject.has(GPS_TIME) ? jsonObject.getLong(GPS_TIME) : 0;
        // Offset, then scale: raw 1850 gives (1850 - 1800) / 10.0 = 5.0 and raw 1750 gives -5.0. A
        // missing key gives -180.0, not 0.
        this.pitch = (getData(jsonObject, PITCH) - 1800) / 10.0;
        this.roll = (getData(jsonObject, ROLL) - 1800) / 10.0;
        // Java's % keeps the dividend's sign, so raw -100 gives -10.0, which the next step turns
        // into 350.0. Raw 3650 gives 365.0 % 360 = 5.0.
        this.yaw = (getData(jsonObject, YAW) / 10.0) % 360;
        if (this.yaw < 0) {
            this.yaw += 360;
        }
        this.speed = getData(jsonObject, SPEED) / 10.0;
        this.radarHeight = getData(jsonObject, RADAR_HEIGHT) / 10.0;
        this.barometricHeight = getData(jsonObject, BAROMETRIC_HEIGHT) / 10.0;
        // Flight time, voltage and the mode and state codes below are stored unscaled.
        this.flightTime = getData(jsonObject, FLY_TIME);
        this.throttle = getData(jsonObject, THROTTLE) / 10.0;
        this.voltage = getData(jsonObject, VOLTAGE);
        this.vehicleMode = getData(jsonObject, VEHICLE_MODE);
        this.flightState = getData(jsonObject, FLIGHT_STATUS);
        this.la = getData(jsonObject, LATITUDE);
        this.lo = getData(jsonObject, LONGITUDE);
        this.gpsHeight = getData(jsonObject, GPS_HEIGHT);
        this.pump = getData(jsonObject, PUMP) / 10.0;
        this.level = getData(jsonObject, PRESSURE_SENSOR);
        this.gyro = getData(jsonObject, GYRO_SENSOR);
        this.rc = getData(jsonObject, RC_SIGNAL_STATUS);
        this.accelerometer = getData(jsonObject, ACCELERATOR_SENSOR);
        this.compass = getData(jsonObject, GEOMAGNETIC_SENSOR);
        this.shock = getData(jsonObject, VIBRATION_SENSOR);
        this.satellitesCount = getData(jsonObject, SATELLITES_COUNT);
        this.fixType = getData(jsonObject, FIX_TYPE);
        this.flow = getData(jsonObject, FLOW) / 10.0;
        this.gpsEph = getData(jsonObject, TARGET_TYPE);
        this.gv = getData(jsonObject, RADAR_STATE);
        this.sprayWidth = getData(jsonObject, SPRAY_WIDE) / 10.0;
        // Unlike the other fields this one has no default. A missing key makes getString throw
        // JSONException and a non-numeric value makes parseDouble throw NumberFormatException, so
        // no object is built.
        this.promptVaue = Double.parseDouble(jsonObject.getString(LOW_VOLTAGE_WARNING_VALUE));
        // These three are hundredths: raw 1234 becomes 12.34.
        this.workArea = getData(jsonObject, WORK_AREA) / 100.0;
        this.workDis = getData(jsonObject, WORK_DISTANCE) / 100.0;
        this.flyDis = getData(jsonObject, FLY_DISTANCE) / 100.0;
        // Read through getData, so the value passes through an int before being widened to long.
        this.startTime = getData(jsonObject, START_TIME);
    }

    /**
     * Returns 0 when the key is absent. A present value that getInt cannot turn into an int throws
     * JSONException out of the constructor.
     */
    private int getData(JSONObject jsonObject, String name) throws JSONException {
        return jsonObject.has(name) ? jsonObject.getInt(name) : 0;
    }

}
