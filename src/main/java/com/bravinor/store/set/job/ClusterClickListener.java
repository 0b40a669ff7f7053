/*
 * Receives a tap on a grouped marker: ClusterOverlay passes the marker and the live list of items
 * in its group.
 */
package com.bravinor.store.set.job;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Called when a cluster marker is tapped, with the items it holds.
 */
public interface ClusterClickListener {
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
