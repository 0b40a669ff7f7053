// Stand-in for the AMap 3D map SDK's Circle (com.amap.api.maps, not served by any registry): a circle in metres kept by the map as an object.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<? super Circle> owner;
    private final Runnable changed;
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor, fillColor;

    /**
     * The options' z-index is dropped here, unlike in the SDK.
     */
    public Circle(CircleOptions o, Collection<? super Circle> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        center = o.center;
        radius = o.radius;
        strokeWidth = o.strokeWidth;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
