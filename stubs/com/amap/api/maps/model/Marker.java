// Stand-in for the AMap 3D map SDK's Marker (com.amap.api.maps, not served by any registry): a marker kept by the map as an object.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<? super Marker> owner;
    private final Runnable changed;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV, zIndex;
    private float rotateAngle;
    private boolean draggable;
    private boolean visible = true;
    private Object object;

    public Marker(MarkerOptions o, Collection<? super Marker> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        position = o.position;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        zIndex = o.zIndex;
        draggable = o.draggable;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; changed.run(); }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getZIndex() { return zIndex; }
    public float getRotateAngle() { return rotateAngle; }
    public void setRotateAngle(float rotateAngle) { this.rotateAngle = rotateAngle; changed.run(); }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
