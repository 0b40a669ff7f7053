/*
 * Immutable pair set once in the constructor. The JSON is kept as text and not parsed here.
 */
package com.qx.wz.dbservice.dbObject;

/**
 * One waypoint row: the autoincrement id (for ordered range deletes) and the waypoint as JSON.
 */
public class WaypointDO {
    private final long id;
    private final String jsonValue;

    public WaypointDO(long id, String jsonValue) {
        this.id = id;
        this.jsonValue = jsonValue;
    }

    public long getId() {
        return id;
    }

    public String getJsonValue() {
        return jsonValue;
    }
}
