/*
 * Cloud-log severities, each mapped to a number rising from DEBUG 1 to ERROR 4.
 */
package com.qx.wz.cloudlog.common;

public enum  CloudLogLevel {

    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4);

    private int value;

    CloudLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
