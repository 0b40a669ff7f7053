/*
 * Gives five link kinds codes 0 to 4 and registers each one in a static map keyed by code as the
 * constant is built.
 */
package com.meldara.communication;

import java.util.HashMap;

/**
 * Link type of the received nmea data .
 */
enum LinkType {
    BlueTooth(0),
    GPRS(1),
    WiFi(2),
    SerialPort(3),
    System(4);

    private static HashMap<Integer, LinkType> typeMap;

    private int code;

    private LinkType(int code) {
        this.code = code;
        getTypeMap().put(code, this);
    }

    /**
     * Lazy creation lets the constructors fill the map before ordinary static initialization runs.
     */
    private static synchronized HashMap<Integer, LinkType> getTypeMap() {
        if (typeMap == null) {
            typeMap = new HashMap<Integer, LinkType>();
        }
        return typeMap;
    }
}
