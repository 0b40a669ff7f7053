// Stand-in for the AMap 3D map SDK's Polyline (com.amap.api.maps, not served by any registry): a line kept by the map as an object.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<? super Polyline> owner;
    private final Runnable changed;
    private List<LatLng> points;
    private final float width;
    private final int color;

    /**
     * The options' zIndex is not kept and there is no getZIndex or setZIndex, unlike the SDK's
     * Polyline; width and color have no setters here either.
     */
    public Polyline(PolylineOptions o, Collection<? super Polyline> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
    }

    /** A copy: callers change it and hand it back through setPoints. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); changed.run(); }
    public float getWidth() { return width; }
    public int getColor() { return color; }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
