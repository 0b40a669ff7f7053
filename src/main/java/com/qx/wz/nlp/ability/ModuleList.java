/*
 * Pairs each module constant with an integer code and an upper-case label, and looks a label up by
 * code through a linear scan over values().
 */
package com.qx.wz.nlp.ability;

public enum ModuleList {

    ANDROID_MODULE_NLP(0, "NLP"),
    ANDROID_MODULE_LOCATIONS(1, "LOCATIONS");

    private final int code;
    private final String message;

    ModuleList(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The scan stops at the first matching code, so 1 returns "LOCATIONS". Any code outside 0 and
     * 1 falls through to null, so callers must handle a missing label.
     */
    public static String getMessageByCode(int code) {
        ModuleList[] values = ModuleList.values();
        if (values == null || values.length == 0) {
            return null;
        }

        for (ModuleList module : values) {
            if (module == null) {
                continue;
            }
            if (code == module.getCode()) {
                return module.getMessage();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints the code before the label, for example "0 NLP".
        return this.code + " " + this.message;
    }
}
