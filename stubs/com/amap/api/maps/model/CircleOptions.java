// Stand-in for the AMap 3D map SDK's CircleOptions (com.amap.api.maps, not served by any registry): how a circle is to be added.
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int strokeColor = 0xFF000000;
    int fillColor = 0;
    float zIndex;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions strokeWidth(float w) { strokeWidth = w; return this; }
    public CircleOptions strokeColor(int c) { strokeColor = c; return this; }
    public CircleOptions fillColor(int c) { fillColor = c; return this; }
    public CircleOptions zIndex(float z) { zIndex = z; return this; }
}
