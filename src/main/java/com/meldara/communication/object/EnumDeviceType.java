/*
 * Device models, each with a display label and a numeric value equal to its ordinal. SYSTEM has no
 * fixed label and computes one when printed.
 */
package com.meldara.communication.object;

import android.os.Build;

import com.meldara.code.dev.ZHDCode;
import com.meldara.code.dev.ZHDRegister;

public enum EnumDeviceType {
    UNKNOWN("Unknown"),
    QBOX8("Qbox 8"),
    QBOX8_U("Qbox 8-U"),
    QBOX5("Qbox 5"),
    QBOX6("Qbox 6"),
    V100("V100"),
    V90("V90"),
    V90_PLUS("V90 Plus"),
    IRTK2("iRTK2"),
    IRTK3("iRTK3"),
    A20("A20"),
    A12("A12"),
    SYSTEM("");

    EnumDeviceType(String strValue) {
        this.strValue = strValue;
    }

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Ordinals at or beyond the count give UNKNOWN: forValue(4) gives V100, and forValue(13) gives
     * UNKNOWN.
     */
    public static EnumDeviceType forValue(int ordinal) {
        if (values().length > ordinal)
            return values()[ordinal];
        return UNKNOWN;
    }

    /**
     * For SYSTEM the label comes from the registered code's type label. When ZHDRegister.get()
     * returns null, it comes from Android's Build.MODEL.
     */
    @Override
    public String toString() {
        if (this != SYSTEM) {
            return strValue;
        } else {
            ZHDCode code = ZHDRegister.get();
            return code == null ? Build.MODEL : code.type.getLabel();
        }
    }

    private String strValue;
}
