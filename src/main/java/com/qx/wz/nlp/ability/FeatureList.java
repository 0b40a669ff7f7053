/*
 * Maps each feature constant to a fixed integer code and a short text label, and turns a code back
 * into its label by scanning the constants.
 */
package com.qx.wz.nlp.ability;

public enum FeatureList {
    ANDROID_FEATURE_TRACK(0, "track"),
    ANDROID_FEATURE_CLOUNDLOG(1, "cloundlog");

    private final int code;
    private final String message;

    FeatureList(int code, String message) {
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
     * Returns the label of the first constant whose code matches; for example, 1 gives
     * "cloundlog", and an unmatched code such as 5 gives null.
     */
    public static String getMessageByCode(int code) {
        for (FeatureList feature : FeatureList.values()) {
            if (feature == null) {
                continue;
            }
            if (code == feature.getCode()) {
                return feature.getMessage();
            }
        }
        return null;
    }

    /**
     * Gives code and label joined by a space, for example "0 track".
     */
    public String toString() {
        return this.code + " " + this.message;
    }
}
