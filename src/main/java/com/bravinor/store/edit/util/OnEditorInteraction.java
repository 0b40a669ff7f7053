/*
 * Callbacks from the mission editing views to their host: item clicks and long clicks, list
 * visibility changes, and map clicks at a point.
 */
package com.bravinor.store.edit.util;

import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;

public interface OnEditorInteraction {

    void onItemClick(MissionItemProxy item, boolean zoomToFit);

    boolean onItemLongClick(MissionItemProxy item);

    void onListVisibilityChanged();

    void onMapClick(LatLong point);
}
