/*
 * A reply to a version check, holding whether an upgrade is required, the highest version
 * supported and a download address for the update. It extends the raw Result; one constructor
 * fills only code and message, the other only these three fields.
 */
package com.qx.wz.pop.rpc.result;

/**
 * @Description 当前支持的最高版本
 */

public class TerminalVersionResult extends Result {
    private boolean upgradeRequired; // 版本是否需要更新  true需要更新，false不需要更新
    private String serverVersion; //当前支持的最高版本
    private String downloadUrl; //更新的下载地址
    public TerminalVersionResult() {
    }

    /**
     * Leaves upgradeRequired false and both strings null, so a caller reading this reply sees no
     * upgrade.
     */
    public TerminalVersionResult(int code, String msg) {
        super(code, msg);
    }

    /**
     * Makes no explicit super call, so Result's no-argument constructor runs and no code or
     * message is set here.
     */
    public TerminalVersionResult(boolean upgradeRequired, String serverVersion, String downloadUrl) {
        this.upgradeRequired = upgradeRequired;
        this.serverVersion = serverVersion;
        this.downloadUrl = downloadUrl;
    }

    public boolean isUpgradeRequired() {
        return upgradeRequired;
    }

    public void setUpgradeRequired(boolean upgradeRequired) {
        this.upgradeRequired = upgradeRequired;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
