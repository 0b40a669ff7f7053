/*
 * A result holding a server version and a server config, both as strings, on top of a raw, untyped
 * Result. The code-and-message constructor is for replies without version data: it passes both to
 * Result and leaves the two strings null.
 */
package com.qx.wz.pop.rpc.result;

/**
 * @Description SDK 版本信息
 */

public class SDKVersionResult extends Result {
    private String serverVersion;
    private String serverConfig;
    public SDKVersionResult() {
    }

    public SDKVersionResult(int code, String msg) {
        super(code, msg);
    }

    public SDKVersionResult(boolean update, String serverVersion) {
        this.serverVersion = serverVersion;
        this.serverConfig = serverConfig;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(String serverConfig) {
        this.serverConfig = serverConfig;
    }

    @Override
    public String toString() {
        // Lists only the two fields declared here, not anything inherited from Result.
        return "SDKVersionResult{" +
                ", serverVersion='" + serverVersion + '\'' +
                ", serverConfig='" + serverConfig + '\'' +
                '}';
    }

}
