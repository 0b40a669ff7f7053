/*
 * Registers nine receiver brands in a static map keyed by codes 1 to 9, and forValue turns a code
 * back into a brand.
 */
package com.meldara.communication;

import java.util.HashMap;

/**
 * Receiver list.
 */
enum ReceiverBrand2 {
    NovAtel(1),
    Javad(2),
    CMC(3),
    Trimble(4),
    MB500(5),
    CSI(6),
    UNICORE(7),
    AsteRx_mc(8),
    HXHD(9);

    private static HashMap<Integer, ReceiverBrand2> brandMap;

    private int code;

    /**
     * Putting this constant in the map here means the map is complete once the enum class is
     * loaded.
     */
    private ReceiverBrand2(int code) {
        this.code = code;
        getBrandMap().put(code, this);
    }

    /**
     * Falls back to NovAtel for any code not in the map: forValue(4) gives Trimble, while
     * forValue(0) or forValue(10) gives NovAtel.
     */
    public static ReceiverBrand2 forValue(int value) {
        ReceiverBrand2 brand = getBrandMap().get(value);
        if (brand == null) {
            brand = NovAtel;
        }
        return brand;
    }

    /**
     * Lazily made because the constructors call it before any static field initializer could run.
     */
    private static synchronized HashMap<Integer, ReceiverBrand2> getBrandMap() {
        if (brandMap == null) {
            brandMap = new HashMap<Integer, ReceiverBrand2>();
        }
        return brandMap;
    }
}
