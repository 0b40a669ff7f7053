/*
 * Five data-link modes with explicit codes 0 to 4, kept in a static map for reverse lookup.
 */
package com.meldara.communication.object;

public enum EnumDataLinkMode {
    InnerUHF(0x00),
    GPRS(0x01),
    OuterDataLink(0x02),
    ThirdGeneration(0x03),
    HpcNetwork(0x04);

    private int intValue;
    private static java.util.HashMap<Integer, EnumDataLinkMode> mappings;

    /**
     * Lazy creation lets the constructors add to the map before normal static initialization would
     * assign it.
     */
    private static synchronized java.util.HashMap<Integer, EnumDataLinkMode> getMappings() {
        if (mappings == null) {
            mappings = new java.util.HashMap<Integer, EnumDataLinkMode>();
        }
        return mappings;
    }

    private EnumDataLinkMode(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Unknown codes fall back to InnerUHF: forValue(0x03) gives ThirdGeneration, while forValue(9)
     * gives InnerUHF.
     */
    public static EnumDataLinkMode forValue(int value) {
        EnumDataLinkMode ret = getMappings().get(value);
        if (ret == null)
            ret = InnerUHF;
        return ret;
    }
}
