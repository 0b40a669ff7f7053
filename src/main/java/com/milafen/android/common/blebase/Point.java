/*
 * Serializable planar point carrying a range, layer id and angle. The copy constructor copies
 * those five fields one by one, and toString prints X, Y and range with three decimals, for
 * example Point:1.500,2.000 range:0.250.
 */
package com.milafen.android.common.blebase;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Point implements Serializable {
    private static final long serialVersionUID = -6775402324386956778L;
    public double X;
    public double Y;
    public double range;
    public int layerId;
    public int angle;
    DecimalFormat df = new DecimalFormat("#0.000");

    public Point() {
        super();
    }

    public Point(double x, double y) {
        super();
        X = x;
        Y = y;
    }

    public Point(Point point) {
        this.X = point.X;
        this.Y = point.Y;
        this.range = point.range;
        this.layerId = point.layerId;
        this.angle = point.angle;
    }

    @Override
    public String toString() {
        return "Point:" + df.format(X) + "," + df.format(Y) + " range:" + df.format(range);
    }
}
