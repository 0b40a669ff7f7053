/*
 * Locates points on a circle for drawing chart arcs.
 */
package com.bravinor.store.lib.ui;

import android.graphics.PointF;

public class ChartUtils {

    /**
     * End point of an arc of the circle (cirX, cirY, radius) that starts at orgAngle degrees and
     * sweeps cirAngle degrees (clockwise, screen coordinates).
     */
    public static PointF calcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle, float orgAngle) {
        // Example: centre (100, 100), radius 50, orgAngle 270, cirAngle 90 gives 360 % 360 = 0, so
        // the point is (150, 100). Because y grows downward, larger angles move clockwise.
        double arcAngle = Math.toRadians((orgAngle + cirAngle) % 360);
        return new PointF((float) (cirX + radius * Math.cos(arcAngle)),
                (float) (cirY + radius * Math.sin(arcAngle)));
    }
}
