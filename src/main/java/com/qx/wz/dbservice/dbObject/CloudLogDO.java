/*
 * Adds nothing to its parent; the constructor hands the id and JSON straight up.
 */
package com.qx.wz.dbservice.dbObject;

/**
 * One cloud log row of wz.db; the same as the cloud log module's row.
 */
public class CloudLogDO extends com.qx.wz.cloudlog.db.CloudLogDO {

    public CloudLogDO(long id, String jsonValue) {
        super(id, jsonValue);
    }
}
