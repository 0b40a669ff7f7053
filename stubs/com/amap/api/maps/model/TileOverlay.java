// Stand-in for the AMap 3D map SDK's TileOverlay (com.amap.api.maps, not served by any registry): a tile layer kept by the map as an object.
package com.amap.api.maps.model;

public final class TileOverlay {
    private final TileProvider provider;
    private final float zIndex;

    public TileOverlay(TileOverlayOptions o) {
        provider = o.tileProvider;
        zIndex = o.zIndex;
    }
}
