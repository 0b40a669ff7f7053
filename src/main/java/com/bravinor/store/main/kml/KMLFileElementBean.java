/*
 * Stores the name and the very list it is given, without copying, so changes to that list show
 * through getLatLngs.
 */
package com.bravinor.store.main.kml;

import java.util.List;

/**
 * One Placemark of a KML file: its name and the outer ring of its polygon.
 */
public class KMLFileElementBean {
    private final String name;
    private final List<PolygonCoord> latLngs;

    public KMLFileElementBean(String name, List<PolygonCoord> latLngs) {
        this.name = name;
        this.latLngs = latLngs;
    }

    public String getName() {
        return name;
    }

    public List<PolygonCoord> getLatLngs() {
        return latLngs;
    }
}
