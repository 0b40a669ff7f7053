/*
 * A rectangle stored as max and min coordinates plus an integer position, which gives the distance
 * between its two corners and its centre as a LatLong.
 */
package com.bravinor.store.edit.util;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;

public class PlanningRect {

    private double xmax, ymax, xmin, ymin;
    private int poisition;  // 矩形的位置

    public PlanningRect(double xmax, double ymax, double xmin, double ymin, int poisition) {
        this.xmax = xmax;
        this.ymax = ymax;
        this.xmin = xmin;
        this.ymin = ymin;
        this.poisition = poisition;
    }

    public int getPoisition() {
        return poisition;
    }

    public double getDiagonalLenght(){
        // Builds LatLongs from (xmax, ymax) and (xmin, ymin) and measures the distance between
        // them with MathUtils.getDistance.
        LatLong pm = new LatLong(xmax, ymax);
        LatLong pmin = new LatLong(xmin, ymin);
        return MathUtils.getDistance(pm, pmin);
    }

    public LatLong getMidePoint(){
        // Plain arithmetic mean of each coordinate: x limits of 10 and 20 give 15.
        return new LatLong((xmax + xmin)/2, (ymax + ymin)/2);
    }
}
