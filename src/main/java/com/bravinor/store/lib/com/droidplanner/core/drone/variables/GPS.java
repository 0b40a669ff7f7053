package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * GPS state: fix type, satellites, accuracy and the fused position in degrees.
 */
public class GPS extends DroneVariable {
    public final static int LOCK_2D = 2;
    public final static int LOCK_3D = 3;

    /**
     * Satellites and fix type of the two receivers (index 0 GPS_RAW_INT, 1 GPS2_RAW); null until
     * the first GPS report. gpsType is the receiver with the better fix, dgpsage the age (ms) of
     * the second receiver's corrections.
     */
    public static int[] count;
    public static int[] type;
    public static int dgpsage;
    public static int gpsType = 0;

    private double gps_eph = -1;
    private int satCount = -1;
    private int fixType = -1;
    private double latitude;
    private double longitude;
    private boolean hasPosition = false;

    public GPS(Drone myDrone) {
        super(myDrone);
    }

    public boolean isPositionValid() {
        return hasPosition;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getGpsEPH() {
        return gps_eph;
    }

    public int getSatCount() {
        return satCount;
    }

    public int getFixTypeNumeric() {
        return fixType;
    }

    public String getFixType() {
        switch (fixType) {
            case LOCK_2D:
                return "2D";
            case LOCK_3D:
                return "3D";
            case 4:
                return "DGPS";
            case 5:
                return "RTK Float";
            case 6:
                return "RTK Fixed";
            default:
                return "NoFix";
        }
    }

    public void setGpsState(int fix, int satellites_visible, int eph) {
        setReceiver(0, fix, satellites_visible);
        gps_eph = (double) eph / 100;
        if (satCount != satellites_visible) {
            satCount = satellites_visible;
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS_COUNT);
        }
        if (fixType != fix) {
            boolean lost = fixType >= LOCK_2D && fix < LOCK_2D;
            fixType = fix;
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS_FIX);
            if (lost) {
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.WARNING_NO_GPS);
            }
        }
    }

    public void setGps2State(int fix, int satellites_visible, int age) {
        dgpsage = age;
        setReceiver(1, fix, satellites_visible);
    }

    private static synchronized void setReceiver(int index, int fix, int satellites_visible) {
        if (count == null) {
            count = new int[2];
            type = new int[2];
        }
        count[index] = satellites_visible;
        type[index] = fix;
        gpsType = type[1] > type[0] ? 1 : 0;
    }

    public void setPosition(double latitude, double longitude) {
        if (!hasPosition || this.latitude != latitude || this.longitude != longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            hasPosition = true;
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS);
        }
    }
}
