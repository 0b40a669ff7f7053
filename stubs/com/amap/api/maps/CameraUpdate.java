// Stand-in for the AMap 3D map SDK's CameraUpdate (com.amap.api.maps, not served by any registry): a change of camera, applied to the current one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
