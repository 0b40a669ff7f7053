/*
 * Gives plane geometry a common abstract point with value equality, and one concrete kind, Double,
 * with public fields for fast reads and writes. Double also carries the source index and, for
 * crossing points, the edge it lies on, and converts to a map LatLng. Equality and hashing live in
 * the base class and use only the two coordinates.
 */
package com.bravinor.store.lib.com.api;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point on the plane. In route planning x is the longitude and y the latitude; index is the
 * number of the edge or point it came from.
 */
public abstract class Point2D {

    public abstract double getX();

    public abstract double getY();

    public abstract void setLocation(double x, double y);

    /**
     * This nested class is named Double, so inside Point2D the bare name means this class and the
     * boxed type must be written java.lang.Double.
     */
    public static class Double extends Point2D {

        public double x;
        public double y;
        /**
         * Defaults to 0, not -1, when never set.
         */
        public int index;
        // the edge a crossing point lies on (AsyncRoutePlanning)
        public Line line;

        public Double() {
        }

        public Double(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public void setLocation(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * The point as a map position: latitude y, longitude x.
         */
        public LatLng toLatLng() {
            return new LatLng(y, x);
        }

        @Override
        public String toString() {
            return "Point2D.Double[" + x + ", " + y + "]";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Point2D) {
            Point2D p = (Point2D) obj;
            // Coordinates are compared with ==, so any two Point2D objects at the same place are
            // equal whatever their index or line, and a NaN coordinate never equals anything.
            return getX() == p.getX() && getY() == p.getY();
        }
        return false;
    }

    @Override
    public int hashCode() {
        long bits = java.lang.Double.doubleToLongBits(getX());
        // The y bits are multiplied by 31 before the XOR so that swapping x and y usually gives a
        // different hash; the 64 bits are then folded into 32.
        bits ^= java.lang.Double.doubleToLongBits(getY()) * 31;
        return (((int) bits) ^ ((int) (bits >> 32)));
    }
}
