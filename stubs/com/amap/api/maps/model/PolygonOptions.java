// Stand-in for the AMap 3D map SDK's PolygonOptions (com.amap.api.maps, not served by any registry): how a polygon is to be added.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    float strokeWidth = 10f;
    int strokeColor = 0xFF000000;
    int fillColor = 0xFF000000;
    float zIndex;

    public PolygonOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolygonOptions strokeWidth(float w) { strokeWidth = w; return this; }
    public PolygonOptions strokeColor(int c) { strokeColor = c; return this; }
    public PolygonOptions fillColor(int c) { fillColor = c; return this; }
    public PolygonOptions zIndex(float z) { zIndex = z; return this; }
}
