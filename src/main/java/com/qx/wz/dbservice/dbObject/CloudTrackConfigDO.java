/*
 * Immutable config row set once in the constructor and read through getters. The two intervals are
 * plain ints with no range check, so zero or negative values pass through unchanged to whatever
 * schedules from them.
 */
package com.qx.wz.dbservice.dbObject;

/**
 * Sampling and uploading intervals of one cloud-track entity.
 */
public class CloudTrackConfigDO {
    private final long id;
    private final String entityName;
    private final int samplingInterval;
    private final int uploadingInterval;

    public CloudTrackConfigDO(long id, String entityName, int samplingInterval, int uploadingInterval) {
        this.id = id;
        this.entityName = entityName;
        this.samplingInterval = samplingInterval;
        this.uploadingInterval = uploadingInterval;
    }

    public long getId() { return id; }
    public String getEntityName() { return entityName; }
    public int getSamplingInterval() { return samplingInterval; }
    public int getUploadingInterval() { return uploadingInterval; }
}
