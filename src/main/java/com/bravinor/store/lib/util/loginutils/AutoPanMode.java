/*
 * Lists three auto-pan modes and a preference key string.
 */
package com.bravinor.store.lib.util.loginutils;

public enum AutoPanMode {
    USER,
    DRONE,
    DISABLED;

    public static final String PREF_KEY = "pref_auto_pan_mode";
}
