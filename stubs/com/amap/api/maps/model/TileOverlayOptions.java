// Stand-in for the AMap 3D map SDK's TileOverlayOptions (com.amap.api.maps, not served by any registry): how a tile layer is to be added.
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;
    float zIndex;
    boolean diskCacheEnabled, memoryCacheEnabled;
    String diskCacheDir;
    int diskCacheSize, memCacheSize;

    public TileOverlayOptions tileProvider(TileProvider p) { tileProvider = p; return this; }
    public TileOverlayOptions zIndex(float z) { zIndex = z; return this; }
    public TileOverlayOptions diskCacheEnabled(boolean b) { diskCacheEnabled = b; return this; }
    public TileOverlayOptions diskCacheDir(String dir) { diskCacheDir = dir; return this; }
    public TileOverlayOptions diskCacheSize(int size) { diskCacheSize = size; return this; }
    public TileOverlayOptions memoryCacheEnabled(boolean b) { memoryCacheEnabled = b; return this; }
    public TileOverlayOptions memCacheSize(int size) { memCacheSize = size; return this; }
}
