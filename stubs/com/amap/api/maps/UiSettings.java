// Stand-in for the AMap 3D map SDK's UiSettings (com.amap.api.maps, not served by any registry): the map's control and gesture switches.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private int logoBottomMargin;

    /**
     * These switches are only stored; the stub view shows no zoom controls or logo, unlike the
     * SDK.
     */
    public void setZoomControlsEnabled(boolean b) { zoomControlsEnabled = b; }
    public void setRotateGesturesEnabled(boolean b) { rotateGesturesEnabled = b; }
    public void setLogoBottomMargin(int margin) { logoBottomMargin = margin; }
}
