/*
 * Plain holder for one A-B line: the integer latitude and longitude of point A, point B and a
 * break point, plus two extra integer values, all public and filled in by the constructor.
 */
package com.bravinor.store.lib.util;

/** 点对信息
 *
 */
public class ABLinePoint {
    public int aLat;
    public int aLng;
    public int bLat;
    public int bLng;
    public int breakLat;
    public int breakLng;
    public int param1;
    public int param2;

    public ABLinePoint(int aLat, int aLng, int bLat, int bLng, int breakLat, int breakLng, int param1, int param2) {
        this.aLat = aLat;
        this.aLng = aLng;
        this.bLat = bLat;
        this.bLng = bLng;
        this.breakLat = breakLat;
        this.breakLng = breakLng;
        this.param1 = param1;
        this.param2 = param2;
    }
}
