/*
 * Holds the caster and server endpoints in one lazily created instance. Each field reads its
 * system property once, when that instance is built, so properties set later have no effect.
 * Afterwards only the host can be changed, through setDefault_host.
 */
package com.milafen.android.net;

/**
 * Endpoints of the SDK: the NTRIP caster and the POP server. They come from the system properties
 * qx.ntrip.host, qx.ntrip.port, qx.ntrip.mountpoint and qx.server.host, and default to this machine.
 */
public class WzSdkSwitcher {

    /** NTRIP login with Basic authorization instead of the signed headers. */
    public static boolean isOldGatway = false;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile WzSdkSwitcher sInstance;

    private String default_host = System.getProperty("qx.ntrip.host", "127.0.0.1");
    /**
     * Integer.getInteger falls back to 8002 when the property is missing or is not a valid
     * integer.
     */
    private int default_port = Integer.getInteger("qx.ntrip.port", 8002);
    private String default_mountpoint = System.getProperty("qx.ntrip.mountpoint", "RTCM32_RTD_15");
    /**
     * Fixed; no property overrides it.
     */
    private String default_format = "RTCM3";
    private String serverHost = System.getProperty("qx.server.host", "127.0.0.1");
    private int configType = Integer.getInteger("qx.config.type", 0);

    public static WzSdkSwitcher getInstance() {
        if (sInstance == null) {
            synchronized (WzSdkSwitcher.class) {
                if (sInstance == null) {
                    sInstance = new WzSdkSwitcher();
                }
            }
        }
        return sInstance;
    }

    public String getDefault_host() {
        return default_host;
    }

    public void setDefault_host(String host) {
        this.default_host = host;
    }

    public int getDefault_port() {
        return default_port;
    }

    public String getDefault_mountpoint() {
        return default_mountpoint;
    }

    public String getDefault_format() {
        return default_format;
    }

    public String getServerHost() {
        return serverHost;
    }

    /** 1 switches the caster to the SDK's own RTD host. */
    public int getConfigType() {
        return configType;
    }
}
