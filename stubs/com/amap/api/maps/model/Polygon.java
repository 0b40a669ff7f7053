// Stand-in for the AMap 3D map SDK's Polygon (com.amap.api.maps, not served by any registry): a filled area kept by the map as an object.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<? super Polygon> owner;
    private final Runnable changed;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor, fillColor;

    /**
     * The options' zIndex is dropped, and stroke and fill can't be changed after adding, unlike
     * the SDK's Polygon, which has setters for these.
     */
    public Polygon(PolygonOptions o, Collection<? super Polygon> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        points = new ArrayList<>(o.points);
        strokeWidth = o.strokeWidth;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
