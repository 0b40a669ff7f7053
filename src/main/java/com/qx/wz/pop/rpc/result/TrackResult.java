/*
 * Result typed to a single Track that can also carry a map of tracks keyed by Long. The Track
 * constructors pass to Result; only the map constructor or setTrackMap fills the map.
 */
package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.Track;

import java.util.Map;

/**
 * @Description 轨迹记录相关
 */

public class TrackResult extends Result<Track> {
    /**
     * Package-private and stored by reference; null after every constructor except the map one.
     */
    Map<Long,Track> trackMap;

    public TrackResult() {
    }

    public TrackResult(Track result) {
        super(result);
    }

    public TrackResult(int code, String msg) {
        super(code, msg);
    }

    public TrackResult(int code, String msg, Track result) {
        super(code, msg, result);
    }

    public TrackResult(Map<Long, Track> trackMap) {
        this.trackMap = trackMap;
    }

    public Map<Long, Track> getTrackMap() {
        return trackMap;
    }

    public void setTrackMap(Map<Long, Track> trackMap) {
        this.trackMap = trackMap;
    }
}
