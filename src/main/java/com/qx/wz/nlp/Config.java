package com.qx.wz.nlp;

/**
 * How the network location module is set up.
 */
public class Config {
    /** True when this module sets up the server-config store itself (not done by a host SDK). */
    public static boolean isConfigSelf = true;
}
