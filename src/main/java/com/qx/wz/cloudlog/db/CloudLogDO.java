/*
 * Holds one row of the cloudLog table, its auto-increment id and its stored JSON text, as
 * WzDBHelper.selectCloudLogs returns it; there are no setters, and deleteCloudLogs reads the ids
 * to pick the range it deletes.
 */
package com.qx.wz.cloudlog.db;

public class CloudLogDO {

    private long id;
    private String jsonValue;

    public CloudLogDO() {}

    public CloudLogDO(long id, String jsonValue) {
        this.id = id;
        this.jsonValue = jsonValue;
    }

    public long getId() {
        return id;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    @Override
    public String toString() {
        return "CloudLogDO{" +
                "id=" + id +
                ", jsonValue='" + jsonValue + '\'' +
                '}';
    }
}
