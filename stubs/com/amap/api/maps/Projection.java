// Stand-in for the AMap 3D map SDK's Projection (com.amap.api.maps, not served by any registry): a plain linear screen mapping around the camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Degrees map linearly to pixels: 256 * 2^zoom pixels span 360 degrees, the camera target sits at the view
 * centre and the camera bearing turns the picture (north up at bearing 0).
 */
public final class Projection {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Pixels per degree at the camera's zoom. */
    double scale() {
        return 256.0 * Math.pow(2, camera.zoom) / 360.0;
    }

    /**
     * Latitude is spaced evenly and tilt is ignored, unlike the SDK's Mercator projection, so
     * screen points move further from the SDK's the farther they lie from the equator.
     */
    public Point toScreenLocation(LatLng p) {
        double s = scale();
        double dx = (p.longitude - camera.target.longitude) * s;
        double dy = -(p.latitude - camera.target.latitude) * s;
        double r = Math.toRadians(-camera.bearing);
        double x = dx * Math.cos(r) - dy * Math.sin(r);
        double y = dx * Math.sin(r) + dy * Math.cos(r);
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    public LatLng fromScreenLocation(Point p) {
        double s = scale();
        double x = p.x - width / 2.0, y = p.y - height / 2.0;
        double r = Math.toRadians(camera.bearing);
        double dx = x * Math.cos(r) - y * Math.sin(r);
        double dy = x * Math.sin(r) + y * Math.cos(r);
        return new LatLng(camera.target.latitude - dy / s, camera.target.longitude + dx / s);
    }

    /** Pixels that the given metres span (one degree of latitude taken as 111319.49 m). */
    float metresToPixels(double metres) {
        return (float) (metres / 111319.49 * scale());
    }
}
