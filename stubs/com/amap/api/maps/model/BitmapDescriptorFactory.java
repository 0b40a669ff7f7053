// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (com.amap.api.maps, not served by any registry): wraps bitmaps as marker icons.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
