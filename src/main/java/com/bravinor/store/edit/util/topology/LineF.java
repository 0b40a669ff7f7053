/*
 * Keeps the two PointF references it is given, not copies, and the coordinate getters read through
 * them. Since PointF has no setters, a segment's coordinates stay fixed.
 */
package com.bravinor.store.edit.util.topology;

/**
 * A plane segment from p1 to p2.
 */
public class LineF {
    private final PointF p1;
    private final PointF p2;

    public LineF(PointF p1, PointF p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public PointF getP1() {
        return p1;
    }

    public PointF getP2() {
        return p2;
    }

    public double getX1() {
        return p1.getX();
    }

    public double getY1() {
        return p1.getY();
    }

    public double getX2() {
        return p2.getX();
    }

    public double getY2() {
        return p2.getY();
    }
}
