/*
 * Ranks log severity by number, from DEBUG at 1 to ERROR at 4, for threshold comparisons.
 */
package com.qx.wz.dataservice.common;

public enum CloudLogLevel {
    DEBUG(1), INFO(2), WARNING(3), ERROR(4);

    private int value;

    private CloudLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
