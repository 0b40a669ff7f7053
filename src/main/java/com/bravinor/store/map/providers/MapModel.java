/*
 * Keeps shared map-screen state in one lazily created instance. It holds the phone and user
 * locations, the flight coordinate, the coordinate-system and phone-type codes, the add-point
 * mode, the first-create and unclock flags, and the path colour. It also holds two lookup tables,
 * from mission items to markers and from integer keys to mission items. Callers reach it through
 * getInstance and read or overwrite fields with plain getters and setters. Nothing synchronises
 * access, so a read returns whatever value was set last.
 */
package com.bravinor.store.map.providers;

import android.location.Location;

import com.bravinor.store.lib.com.droidplanner.services.android.utils.collection.HashBiMap;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.map.providers.amap.JsMarker;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

class MapModel {
    /**
     * The holder class is initialised only on the first getInstance call, so the instance is
     * created then, exactly once, under the JVM's class-initialisation rules.
     */
    private static class MapModelHolder {
        private static final MapModel sInstance = new MapModel();
    }
    static MapModel getInstance() {
        return MapModelHolder.sInstance;
    }
    /**
     * Field initialisers run before this body, so isFirstCreate and isUnclock end up true and
     * false either way. The two maps are created only here and have no setters, so they are never
     * replaced.
     */
    private MapModel() {
        isFirstCreate = true;
        isUnclock = false;
        missionItemMap = new HashMap<>();
        routePlanMarkerMap = new HashBiMap<>();
    }

    private LatLong flightCoord;

    private Location myCoord;
    void setMyCoord(Location location) {
        this.myCoord = location;
    }
    Location getMyCoord() {
        return myCoord;
    }
    /**
     * Reads straight through myCoord, so setMyCoord must have been given a non-null Location
     * first, or this throws NullPointerException; getMyCoordLng has the same rule.
     */
    double getMyCoordLat() {
        return myCoord.getLatitude();
    }
    double getMyCoordLng() {
        return myCoord.getLongitude();
    }

    private LatLng myLocation;
    void setMyLocation(LatLng location) {
        this.myLocation = location;//我的位置
    }
    LatLng getMyLocation() {
        return myLocation;
    }
    /**
     * Same precondition as above: setMyLocation must first have stored a non-null LatLng.
     */
    double getMyLocationLat() {
        return myLocation.latitude;
    }
    double getMyLocationLng() {
        return myLocation.longitude;
    }

    private LatLng phoneLatLng;
    void setPhoneLatLng(LatLng phoneLatLng) {
        this.phoneLatLng = phoneLatLng;//我的位置
    }
    public LatLng getPhoneLatLng() {
        return phoneLatLng;
    }

    private double phonell[];
    /**
     * Stores the caller's array itself, so later writes to that array on either side are seen by
     * both. setLocationll behaves the same way.
     */
    void setPhonell(double[] phonell) {
        this.phonell = phonell;
    }
    double[] getPhonell() {
        return phonell;
    }

    private double locationll[];
    void setLocationll(double[] locationll) {
        this.locationll = locationll;
    }
    double[] getLocationll() {
        return locationll;
    }

    private int coordType;//坐标系

    void setCoordType(int coordType) {
        this.coordType = coordType;
    }
    int getCoordType() {
        return coordType;
    }

    private int phoneType;

    void setPhoneType(int phoneType) { this.phoneType = phoneType;}
    int getPhoneType() {return phoneType;}

    private int addPointType;

    public void setAddPointType(int addPointType) {
        this.addPointType = addPointType;
    }

    public int getAddPointType() {
        return addPointType;
    }

    private boolean isFirstCreate = true;
    boolean getIsFirstCreate() {
        return isFirstCreate;
    }
    void setIsFirstCreate(boolean isFirstCreate) {
        this.isFirstCreate = isFirstCreate;
    }

    void setFlightCoord(LatLong flightCoord) {
        this.flightCoord = flightCoord;
    }
    LatLong getFlightCoord() {
        return flightCoord;
    }

    private int pathColor;
    void setPathColor(int color) {
        pathColor = color;
    }
    int getPathColor() {
        return pathColor;
    }

    private HashBiMap<MissionItem, JsMarker> routePlanMarkerMap;
    /**
     * Returns the stored map itself, so callers change it in place; MissionItem is the key and
     * JsMarker the value.
     */
    HashBiMap<MissionItem, JsMarker> getRoutePlanMarkerMap() {
        return routePlanMarkerMap;
    }

    private Map<Integer, MissionItem> missionItemMap;
    Map<Integer, MissionItem> getMissionItemMap() {
        return missionItemMap;
    }

    private boolean isUnclock = false;
    boolean isUnclock() {
        return isUnclock;
    }
    void setUnclock(boolean unclock) {
        isUnclock = unclock;
    }

    private LatLongAlt oldLatLongAlt;
    LatLongAlt getOldLatLongAlt() {
        return oldLatLongAlt;
    }
    void setOldLatLongAlt(LatLongAlt oldLatLongAlt) {
        this.oldLatLongAlt = oldLatLongAlt;
    }
}
