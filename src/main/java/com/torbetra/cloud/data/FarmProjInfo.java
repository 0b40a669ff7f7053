/*
 * Mutable bean for one project entry, filled field by field and printed in full by toString.
 */
package com.torbetra.cloud.data;

/**
 * A farm project on the cloud.
 */
public class FarmProjInfo {
    private int id;
    private String name;
    /**
     * Kept as text exactly as received, and never parsed into a time.
     */
    private String updateTime;
    private String uploaderName;
    /**
     * No unit or reference point is fixed here; the value is stored as given.
     */
    private double distance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        // Every field is included, so one log line shows the whole entry.
        return "FarmProjInfo{id=" + id + ", name=" + name + ", updateTime=" + updateTime + ", uploaderName=" + uploaderName + ", distance=" + distance + "}";
    }
}
