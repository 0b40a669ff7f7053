// Stand-in for the AMap 3D map SDK's Marker (com.amap.api.maps, not served by any registry): a marker kept by the map as an object.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private static int nextId;
    private final String id = "Marker" + (nextId++);
    private final Collection<? super Marker> owner;
    private final Runnable changed;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, zIndex, rotateAngle;
    private boolean draggable, visible;
    private String title, snippet;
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
        visible = o.visible;
        title = o.title;
        snippet = o.snippet;
        rotateAngle = o.rotateAngle;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; changed.run(); }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed.run(); }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; changed.run(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public float getRotateAngle() { return rotateAngle; }
    public void setRotateAngle(float rotateAngle) { this.rotateAngle = rotateAngle; changed.run(); }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }

    public boolean isRemoved() { return !owner.contains(this); }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
