package com.bravinor.store.lib.mavlink.Messages;

/**
 * ArduCopter flight modes (custom_mode of the heartbeat).
 */
public enum ApmModes {
    ROTOR_STABILIZE(0, "Stabilize"),
    ROTOR_ACRO(1, "Acro"),
    ROTOR_ALT_HOLD(2, "Alt Hold"),
    ROTOR_AUTO(3, "Auto"),
    ROTOR_GUIDED(4, "Guided"),
    ROTOR_LOITER(5, "Loiter"),
    ROTOR_RTL(6, "RTL"),
    ROTOR_CIRCLE(7, "Circle"),
    ROTOR_LAND(9, "Land"),
    ROTOR_DRIFT(11, "Drift"),
    ROTOR_SPORT(13, "Sport"),
    ROTOR_POSHOLD(16, "PosHold"),
    UNKNOWN(-1, "Unknown");

    private final long number;
    private final String name;

    ApmModes(long number, String name) {
        this.number = number;
        this.name = name;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public static ApmModes getMode(long number) {
        for (ApmModes mode : values()) {
            if (mode.number == number) {
                return mode;
            }
        }
        return UNKNOWN;
    }

    public static ApmModes getMode(String name) {
        for (ApmModes mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return UNKNOWN;
    }

    public static boolean isValid(ApmModes mode) {
        return mode != null && mode != UNKNOWN;
    }
}
