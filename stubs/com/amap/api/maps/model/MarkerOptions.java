// Stand-in for the AMap 3D map SDK's MarkerOptions (com.amap.api.maps, not served by any registry): how a marker is to be added.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;
    float zIndex;
    boolean draggable;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}
