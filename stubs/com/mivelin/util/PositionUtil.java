// Stand-in for the MiveLin BDSView SDK's coordinate helper (com.mivelin.util.PositionUtil).
package com.mivelin.util;

public class PositionUtil {

    /**
     * Outside China's bounding box, where no GCJ-02 offset applies.
     */
    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
