/*
 * Grouping and marker drawing happen together in assignClusters, which runs at construction and
 * again whenever a renderer is set. It uses the screen positions for the camera at that moment. A
 * marker's index in mMarkers equals its group's index in mClusters, and that is how a tap is
 * mapped back to its items.
 */
package com.bravinor.store.set.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the items whose screen points lie within clusterSize pixels of a cluster's first item and
 * shows one marker per group; a tap on a marker hands its items to the click listener.
 */
public class ClusterOverlay implements AMap.OnMarkerClickListener {
    private final AMap mAMap;
    private final List<ClusterItem> mItems;
    private final int mClusterSize;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<List<ClusterItem>> mClusters = new ArrayList<>();
    private ClusterRender mClusterRender;
    private ClusterClickListener mClusterClickListener;

    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
        mAMap = amap;
        // A null item list becomes an empty one, so the overlay then draws no markers.
        mItems = clusterItems == null ? new ArrayList<ClusterItem>() : clusterItems;
        mClusterSize = clusterSize;
        mAMap.setOnMarkerClickListener(this);
        // The first pass has no renderer yet, so markers use the map's default icon until
        // setClusterRenderer redraws them.
        assignClusters();
    }

    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener listener) {
        mClusterClickListener = listener;
    }

    private void assignClusters() {
        // Old markers come off the map first, so running this again never leaves duplicates.
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        mClusters.clear();
        List<Point> centres = new ArrayList<>();
        for (ClusterItem item : mItems) {
            Point p = mAMap.getProjection().toScreenLocation(item.getPosition());
            int found = -1;
            // The first match wins rather than the nearest one, and a centre is the screen point
            // of the item that opened the group and never moves. With mClusterSize 100 and a
            // centre at (0,0), an item at (30,40) is 50 away and joins; one at (60,80) is exactly
            // 100 away and opens a new group, because the test is strictly less than.
            for (int i = 0; i < centres.size() && found < 0; i++) {
                Point c = centres.get(i);
                if (Math.hypot(p.x - c.x, p.y - c.y) < mClusterSize) {
                    found = i;
                }
            }
            if (found < 0) {
                centres.add(p);
                mClusters.add(new ArrayList<ClusterItem>());
                found = centres.size() - 1;
            }
            mClusters.get(found).add(item);
        }
        for (List<ClusterItem> cluster : mClusters) {
            // The marker sits on the group's first item and is centred on its icon by the 0.5
            // anchors.
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).position(cluster.get(0).getPosition());
            Drawable drawable = mClusterRender == null ? null : mClusterRender.getDrawAble(cluster.size());
            if (drawable != null) {
                // Drawables without an intrinsic size report -1, and clamping to 1 keeps
                // createBitmap, which rejects sizes below 1, from throwing.
                int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            Marker marker = mAMap.addMarker(options);
            // The group list is attached to the marker as well, so getObject can read it back.
            marker.setObject(cluster);
            mMarkers.add(marker);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = mMarkers.indexOf(marker);
        if (index < 0 || mClusterClickListener == null) {
            // Returning false for a marker this overlay didn't add, or when no listener is set,
            // leaves the map's default tap handling in place.
            return false;
        }
        mClusterClickListener.onClick(marker, mClusters.get(index));
        return true;
    }
}
