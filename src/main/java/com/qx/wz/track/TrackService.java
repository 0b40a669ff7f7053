package com.qx.wz.track;

/**
 * Track upload service of the track module; TrackThread posts the track itself, so it has no
 * members yet.
 */
public class TrackService {
}
