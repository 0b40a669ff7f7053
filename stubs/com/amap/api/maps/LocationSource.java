// Stand-in for the AMap 3D map SDK's LocationSource (com.amap.api.maps, not served by any registry): a supplier of "my location" fixes to the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
