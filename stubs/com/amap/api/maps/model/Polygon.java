// Stand-in for the AMap 3D map SDK's Polygon (com.amap.api.maps, not served by any registry): a filled area kept by the map as an object.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<? super Polygon> owner;
    private final Runnable changed;
    private List<LatLng> points;
    private float strokeWidth, zIndex;
    private int strokeColor, fillColor;
    private boolean visible;

    public Polygon(PolygonOptions o, Collection<? super Polygon> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        points = new ArrayList<>(o.points);
        strokeWidth = o.strokeWidth;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        zIndex = o.zIndex;
        visible = o.visible;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); changed.run(); }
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
