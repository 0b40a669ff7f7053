// Stand-in for the AMap 3D map SDK's TileProvider (com.amap.api.maps, not served by any registry): a source of map tiles.
package com.amap.api.maps.model;

/**
 * Declares no methods, unlike the SDK interface, which asks for a tile by x, y and zoom.
 */
public interface TileProvider {
}
