// Stand-in for the AMap 3D map SDK's UrlTileProvider (com.amap.api.maps, not served by any registry): tiles named by URL (the stand-in map fetches none).
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
