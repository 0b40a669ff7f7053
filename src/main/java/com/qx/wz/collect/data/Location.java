/*
 * Plain holder of one fix with public fields. toString prints only vaild, lat, lon, acc and
 * timestamp, leaving out speed, altitude, heading, fix type and satellite data.
 */
package com.qx.wz.collect.data;

/**
 * A GNSS fix sent with a network location request (timestamp in seconds, vaild 1 when usable).
 */
public class Location {
    public int vaild;
    public double lat;
    public double lon;
    public float speed;
    public long timestamp;
    public float alt;
    public float heading;
    public float acc;
    public int fix_type;
    public float avg_cn0;
    public int nsat;

    @Override
    public String toString() {
        return "Location{vaild=" + vaild + ", lat=" + lat + ", lon=" + lon + ", acc=" + acc + ", timestamp=" + timestamp + '}';
    }
}
