/*
 * Adds nothing; both constructors pass straight through to the dto class, so fields and argument
 * order match it.
 */
package com.qx.wz.cloudlog.beans;

/**
 * The cloud log module's name for one cloud log line.
 */
public class CloudLog extends com.qx.wz.pop.rpc.dto.CloudLog {

    public CloudLog() {
    }

    public CloudLog(String appKey, String deviceId, long tid, long time, String content, int level, String source, String extras) {
        super(appKey, deviceId, tid, time, content, level, source, extras);
    }
}
