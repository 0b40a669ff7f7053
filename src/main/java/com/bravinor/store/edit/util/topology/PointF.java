/*
 * Has no setters, so a point keeps its coordinates, and the copy constructor gives a separate
 * instance with the same values.
 */
package com.bravinor.store.edit.util.topology;

/**
 * A point of the plane (Gauss projection, metres) used by the polygon splitter.
 */
public class PointF {
    private double x;
    private double y;

    public PointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PointF(PointF p) {
        this(p.x, p.y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Same position, within a micrometre.
     */
    public boolean equal(PointF p) {
        // The tolerance applies to each axis, so this is a square test and not a distance test;
        // null is never equal.
        return p != null && Math.abs(x - p.x) < 1e-6 && Math.abs(y - p.y) < 1e-6;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
