// Stand-in for the AMap 3D map SDK's MapView (com.amap.api.maps, not served by any registry): a view that holds an AMap, draws its overlays plainly and turns touches into the map's click, drag and pan callbacks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    /** Radius in pixels within which a touch hits a marker without an icon. */
    private static final int HIT_SLOP = 24;

    private final AMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private Marker dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
        // Only taps, long presses and one-finger pans are handled; there is no pinch zoom or
        // rotation gesture, unlike the SDK.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker hit = markerAt(e.getX(), e.getY());
                if (hit != null && map.onMarkerClickListener != null && map.onMarkerClickListener.onMarkerClick(hit)) {
                    return true;
                }
                if (map.onMapClickListener != null) {
                    map.onMapClickListener.onMapClick(toLatLng(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker hit = markerAt(e.getX(), e.getY());
                if (hit != null && hit.isDraggable()) {
                    dragging = hit;
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDragStart(hit);
                    }
                } else if (map.onMapLongClickListener != null) {
                    map.onMapLongClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (dragging != null) {
                    return true;
                }
                CameraPosition c = map.getCameraPosition();
                LatLng target = map.getProjection().fromScreenLocation(
                        new Point((int) (mapWidth() / 2f + dx), (int) (mapHeight() / 2f + dy)));
                map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing));
                return true;
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing in this stub, while the SDK's view must get onCreate before
     * it renders.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear();
    }

    int mapWidth() {
        // A view that has not been laid out yet counts as 1024 by 1024 pixels for projections,
        // camera fits and screenshots.
        return getWidth() > 0 ? getWidth() : 1024;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : 1024;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && right > left) {
            loaded = true;
            post(() -> {
                if (map.onMapLoadedListener != null) {
                    map.onMapLoadedListener.onMapLoaded();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging.setPosition(toLatLng(event.getX(), event.getY()));
            if (map.onMarkerDragListener != null) {
                map.onMarkerDragListener.onMarkerDrag(dragging);
            }
            return true;
        }
        if (dragging != null && (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            Marker m = dragging;
            dragging = null;
            if (map.onMarkerDragListener != null) {
                map.onMarkerDragListener.onMarkerDragEnd(m);
            }
            return true;
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private LatLng toLatLng(float x, float y) {
        return map.getProjection().fromScreenLocation(new Point((int) x, (int) y));
    }

    /** The top-most visible marker under the point. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        Marker best = null;
        for (Marker m : map.markers) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
            boolean hit;
            if (icon != null) {
                float left = p.x - m.getAnchorU() * icon.getWidth();
                float top = p.y - m.getAnchorV() * icon.getHeight();
                hit = x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight();
            } else {
                hit = Math.hypot(x - p.x, y - p.y) <= HIT_SLOP;
            }
            if (hit && (best == null || m.getZIndex() >= best.getZIndex())) {
                best = m;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a flat colour is painted under the overlays, where the SDK draws base map tiles.
        canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 50) : Color.rgb(235, 235, 225));
        Projection projection = map.getProjection();
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Overlays are drawn by kind (polygons, circles, polylines, then markers), each kind in
        // the order it was added, and z-index is ignored, unlike the SDK.
        for (Polygon polygon : map.polygons) {
            Path path = path(projection, polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (Circle circle : map.circles) {
            if (circle.getCenter() == null) continue;
            Point c = projection.toScreenLocation(circle.getCenter());
            float r = projection.metresToPixels(circle.getRadius());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c.x, c.y, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path(projection, line.getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : map.markers) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
            if (icon == null) {
                paint.setColor(Color.RED);
                // A marker without an icon is drawn as a small red dot, where the SDK shows its
                // default marker icon.
                canvas.drawCircle(p.x, p.y, 8, paint);
                continue;
            }
            canvas.save();
            canvas.rotate(-m.getRotateAngle(), p.x, p.y);
            canvas.drawBitmap(icon, p.x - m.getAnchorU() * icon.getWidth(), p.y - m.getAnchorV() * icon.getHeight(), null);
            canvas.restore();
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }
}
