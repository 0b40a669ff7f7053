/*
 * Supplies the map position that ClusterOverlay projects to screen pixels for grouping.
 */
package com.bravinor.store.set.job;

import com.amap.api.maps.model.LatLng;

/**
 * A point that the cluster overlay groups with its neighbours.
 */
public interface ClusterItem {
    LatLng getPosition();
}
