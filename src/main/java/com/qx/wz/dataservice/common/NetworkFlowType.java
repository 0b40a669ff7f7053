/*
 * Four constants with no data: IN and OUT count all traffic, and the NTRIP pair counts only the
 * NTRIP share.
 */
package com.qx.wz.dataservice.common;

/**
 * Traffic categories counted per track: all traffic and the NTRIP part, in and out.
 */
public enum NetworkFlowType {
    IN, OUT, IN_NTRIP, OUT_NTRIP
}
