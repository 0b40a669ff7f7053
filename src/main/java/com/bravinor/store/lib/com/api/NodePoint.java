/*
 * Holds one mutable position plus the indices that tie it to the work area, an obstacle and a
 * route line. It can be built from a LatLong or a spatial mission item, and turned back into a
 * Waypoint or a map LatLng. Equality and hashing look only at latitude and longitude, so the index
 * fields never affect set or map lookups.
 */
package com.bravinor.store.lib.com.api;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.google.android.gms.maps.model.LatLng;

/**
 * A route-planning point: a position (x = longitude, y = latitude) and where it lies — the index
 * of the work-area edge, or the obstacle, obstacle edge and obstacle vertex it belongs to, and the
 * route line it is on. An index of -1 means none.
 */
public class NodePoint {

    private double lat;
    private double lon;
    /**
     * Every index starts at -1 and stays there until a setter is called, so -1 can be tested to
     * mean "not on any".
     */
    private int wsIndex = -1;
    private int obstacleIndex = -1;
    private int obstacleLineIndex = -1;
    private int osPointIndex = -1;
    private int lineIndex = -1;

    public NodePoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Reads only latitude and longitude, so any altitude in the LatLong is dropped.
     */
    public NodePoint(LatLong latLong) {
        this(latLong.getLatitude(), latLong.getLongitude());
    }

    /**
     * The position of a spatial mission item.
     */
    public NodePoint(MissionItem item) {
        // The item must be a MissionItem.SpatialItem; any other kind makes this cast throw
        // ClassCastException.
        this(((MissionItem.SpatialItem) item).getCoordinate());
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * The x/y accessors swap the order of the lat/lon pair: x is longitude and y is latitude, as
     * plane geometry expects.
     */
    public double getX() {
        return lon;
    }

    public double getY() {
        return lat;
    }

    /**
     * Moves this point and returns it.
     */
    public NodePoint setCoord(double lat, double lon) {
        // Only the coordinates change; all index fields keep their values, and since equality uses
        // the coordinates, a point moved while inside a HashSet or used as a HashMap key will no
        // longer be found there.
        this.lat = lat;
        this.lon = lon;
        return this;
    }

    public Waypoint toWaypoint() {
        Waypoint waypoint = new Waypoint();
        // The altitude is always 0, so the waypoint carries no height from this point.
        waypoint.setCoordinate(new LatLongAlt(lat, lon, 0));
        return waypoint;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }

    public int getWsIndex() {
        return wsIndex;
    }

    public void setWsIndex(int wsIndex) {
        this.wsIndex = wsIndex;
    }

    /**
     * Marks the point as lying on edge lineIndex of obstacle obstacleIndex.
     */
    public void setObstacleIndex(int obstacleIndex, int lineIndex) {
        this.obstacleIndex = obstacleIndex;
        this.obstacleLineIndex = lineIndex;
    }

    public int getObstacleIndex() {
        return obstacleIndex;
    }

    public int getObstacleLineIndex() {
        return obstacleLineIndex;
    }

    public int getOsPointIndex() {
        return osPointIndex;
    }

    public void setOsPointIndex(int osPointIndex) {
        this.osPointIndex = osPointIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodePoint)) return false;
        NodePoint that = (NodePoint) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit patterns hashCode uses below.
        return Double.compare(that.lat, lat) == 0 && Double.compare(that.lon, lon) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(lat);
        // Each coordinate is hashed the way Double.hashCode folds its 64 bits into 32, and the two
        // results are combined with a factor of 31.
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(lon);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "NodePoint{" + lat + ", " + lon + '}';
    }
}
