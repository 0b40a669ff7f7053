/*
 * Mutable record of a marker's integer index, Google LatLng position and draggable flag, and the
 * value type of MapModel's route-plan table. Since equals and hashCode are not overridden,
 * instances compare by identity.
 */
package com.bravinor.store.map.providers.amap;

import com.google.android.gms.maps.model.LatLng;

public class JsMarker {
    private int index;
    private LatLng position;
    private boolean isDraggable;

    public JsMarker(int index, LatLng position, boolean isDraggable) {
        this.index = index;
        this.position = position;
        this.isDraggable = isDraggable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return isDraggable;
    }

    public void setIsDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }
}
