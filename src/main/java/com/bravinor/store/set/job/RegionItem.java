/*
 * Holds a fixed map coordinate and title as a cluster item; getPosition returns the coordinate
 * given to the constructor.
 */
package com.bravinor.store.set.job;

import com.amap.api.maps.model.LatLng;

public class RegionItem implements ClusterItem {
    private LatLng mLatLng;
    private String mTitle;

    public RegionItem(LatLng latLng,String title){
        mLatLng = latLng;
        mTitle = title;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;//获取覆盖物信息
    }

    public String getTitle() {
        return mTitle;
    }
}
