// Stand-in for the mivelin BLE SDK's PositionUtil (vendor SDK, not served): the out-of-China test of the GCJ-02 conversion.
package com.mivelin.util;

public class PositionUtil {

    /** True outside the box that the GCJ-02 offset applies to (longitude 72.004..137.8347, latitude 0.8293..55.8271). */
    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
