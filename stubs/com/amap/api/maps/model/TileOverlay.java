// Stand-in for the AMap 3D map SDK's TileOverlay (com.amap.api.maps, not served by any registry): a tile layer kept by the map as an object.
package com.amap.api.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<? super TileOverlay> owner;
    private final TileProvider provider;
    private final float zIndex;

    public TileOverlay(TileOverlayOptions o, Collection<? super TileOverlay> owner) {
        this.owner = owner;
        provider = o.tileProvider;
        zIndex = o.zIndex;
    }

    public TileProvider getTileProvider() { return provider; }
    public float getZIndex() { return zIndex; }

    public void remove() {
        owner.remove(this);
    }
}
