/*
 * Four station modes with explicit codes 0 to 3, kept in a static map so forValue can turn a code
 * back into a mode.
 */
package com.meldara.communication.object;

public enum EnumWorkMode {
    BaseStation(0x00),
    RoverStation(0x01),
    StaticStation(0x02),
    RoverStaticStation(0x03);

    private int intValue;
    private static java.util.HashMap<Integer, EnumWorkMode> mappings;

    /**
     * Lazy creation is needed because the constructors call this before ordinary static
     * initializers run.
     */
    private static synchronized java.util.HashMap<Integer, EnumWorkMode> getMappings() {
        if (mappings == null) {
            mappings = new java.util.HashMap<Integer, EnumWorkMode>();
        }
        return mappings;
    }

    private EnumWorkMode(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Unknown codes fall back to RoverStation: forValue(0x02) gives StaticStation, while
     * forValue(7) gives RoverStation.
     */
    public static EnumWorkMode forValue(int value) {
        EnumWorkMode ret = getMappings().get(value);
        if (ret == null)
            ret = RoverStation;
        return ret;
    }
}
