/*
 * Maps each solution-type code to a constant at class load, and forValue looks a code up in that
 * map. Codes have gaps, so forValue(50) gives NARROW_INT but forValue(3) gives null, because
 * HashMap.get returns null for a missing key.
 */
package com.meldara.communication;

import java.util.HashMap;

/**
 * Solution type of the position, velocity and solution status blocks.
 */
enum FixType {
    NONE(0),
    FIXEDPOS(1),
    FIXEDHEIGHT(2),
    DOPPLER_VELOCITY(8),
    SINGLE(16),
    PSRDIFF(17),
    WAAS(18),
    PROPAGATED(19),
    OMNISTAR(20),
    L1_FLOAT(32),
    IONOFREE_FLOAT(33),
    NARROW_FLOAT(34),
    L1_INT(48),
    WIDE_INT(49),
    NARROW_INT(50),
    RTK_DIRECT_INS(51),
    INS(52),
    INS_PSRSP(53),
    INS_PSRDIFF(54),
    INS_RTKFLOAT(55),
    INS_RTKFIXED(56),
    OMNISTAR_HP(64),
    OMNISTAR_XP(65),
    CDGPS(66),
    PPP_CONVERGING(68),
    PPP(69);

    /**
     * Enum constants are built before the class's other static initializers run, so this field has
     * no initializer. With "= new HashMap" it would replace the filled map after the constants
     * were built.
     */
    private static HashMap<Integer, FixType> valueMap;

    private int value;

    private FixType(int value) {
        this.value = value;
        // Each constructor registers its constant, so all 26 codes are in the map before forValue
        // can be called.
        getValueMap().put(value, this);
    }

    public static FixType forValue(int value) {
        return getValueMap().get(value);
    }

    /**
     * This lazy getter makes the map for the first constructor call, since the field is still null
     * at that point.
     */
    private static synchronized HashMap<Integer, FixType> getValueMap() {
        if (valueMap == null) {
            valueMap = new HashMap<Integer, FixType>();
        }
        return valueMap;
    }
}
