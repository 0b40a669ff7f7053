/*
 * Lists the communication channels, each with an integer code, and maps a code back to its
 * constant through a static table that is filled as the constants are built.
 */
package com.torbetra.model;

import java.util.HashMap;

/**
 * The type of communication.
 */
public enum CommType {
       BlueTooth(0),

       // 系统的电台通道
       System(1),

       GPRS(2),

       WiFi(3),

       // 串口
       SerialPort(4);

    private static HashMap<Integer, CommType> mappings;

    /**
     * Lazy creation is needed because the constructors run before static field initializers; an
     * initializer on mappings would run after them and replace the filled map.
     */
    private static synchronized HashMap<Integer, CommType> getMappings() {
        if (mappings == null) {
            mappings = new HashMap<Integer, CommType>();
        }
        return mappings;
    }

    /**
     * Returns null for a code with no constant, such as 7.
     */
    public static CommType forValue(int value) {
        return getMappings().get(value);
    }

    private int intValue;

    private CommType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }
}
