// Stand-in for the AMap 3D map SDK's Circle (com.amap.api.maps, not served by any registry): a circle in metres kept by the map as an object.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<? super Circle> owner;
    private final Runnable changed;
    private LatLng center;
    private double radius;
    private float strokeWidth, zIndex;
    private int strokeColor, fillColor;
    private boolean visible;

    public Circle(CircleOptions o, Collection<? super Circle> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        center = o.center;
        radius = o.radius;
        strokeWidth = o.strokeWidth;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        zIndex = o.zIndex;
        visible = o.visible;
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; changed.run(); }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; changed.run(); }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
