/*
 * Holds the connection and identity values that NtripAlgorithm reads for each connection: host and
 * port for the socket, the mount point for the request path, and, depending on the gateway mode,
 * either user and password or the client, device, account, timestamp and signature headers.
 * Defaults for host, port, mount point and format come from the WzSdkSwitcher singleton. Values
 * can be set through constructors, setters or the nested Builder, whose build() returns a copy so
 * the builder can be changed or reused afterwards.
 */
package com.qx.wz.ntrip;

import com.milafen.android.net.WzSdkSwitcher;

/**
 * Ntrip connection settings.
 */
public class WzNtripSetting {
    /**
     * Together with port, turned into the socket address on every connection attempt.
     */
    private String host;
    private int port;
    /**
     * Becomes the path of the GET request line, after a leading slash.
     */
    private String mountPoint;
    /**
     * NtripAlgorithm does not read it when it connects or builds the request.
     */
    private String format;
    /**
     * Used only on the old-gateway path; a null or empty user leaves out the Authorization header.
     */
    private String user;
    private String password;
    /**
     * Neither request format sends this number.
     */
    private long ntripUserId;
    /**
     * Sent as the Sdk-Type and Sdk-Version headers in both request formats; by Java string
     * concatenation, a null value is written as the text null.
     */
    private String sdkType;
    private String sdkVersion;
    /**
     * NtripAlgorithm does not read it when it connects or builds the request.
     */
    private boolean startThirdSetting = false;
    /**
     * clientId through signature are written as is into headers on the newer gateway path; nothing
     * here computes or checks them.
     */
    private String clientId;
    private String serviceInfo;
    private String deviceInfo;
    private String clientInfo;
    private String accountInfo;
    private String timestamp;
    private String signature;

    /**
     * initialization.
     */
    public WzNtripSetting() {
        this.host = WzSdkSwitcher.getInstance().getDefault_host();
        this.port = WzSdkSwitcher.getInstance().getDefault_port();
        this.startThirdSetting = false;
        this.mountPoint = WzSdkSwitcher.getInstance().getDefault_mountpoint();
        this.format = WzSdkSwitcher.getInstance().getDefault_format();
    }

    // Copy used by the Builder class to create WzNtripSetting objects
    private WzNtripSetting(final WzNtripSetting source) {
        this.host = source.host;
        this.port = source.port;
        this.mountPoint = source.mountPoint;
        this.format = source.format;
        this.user = source.user;
        this.password = source.password;
        this.ntripUserId = source.ntripUserId;
        this.sdkType = source.sdkType;
        this.sdkVersion = source.sdkVersion;
        this.startThirdSetting = source.startThirdSetting;
        this.clientId = source.clientId;
        this.serviceInfo = source.serviceInfo;
        this.deviceInfo = source.deviceInfo;
        this.clientInfo = source.clientInfo;
        this.accountInfo = source.accountInfo;
        this.timestamp = source.timestamp;
        this.signature = source.signature;
    }

    /**
     * Leaves user and password null, so the old-gateway request carries no Authorization header.
     */
    public WzNtripSetting(String host, int port, String mountPoint, String format) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.startThirdSetting = false;
    }


    public WzNtripSetting(String host, int port, String mountPoint, String format, String user, String password) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.user = user;
        this.password = password;
        this.startThirdSetting = false;
    }

    /**
     * Initial
     *
     * @param startThirdSetting whether a third-party server is used instead of the default address
     */
    @Deprecated
    public WzNtripSetting(String host, int port, String mountPoint, String format,
                          String user, String password, boolean startThirdSetting) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.user = user;
        this.password = password;
        this.startThirdSetting = startThirdSetting;
    }

    /**
     * Host and port come from the WzSdkSwitcher defaults; an empty mount point
     * falls back to the default mount point.
     */
    public WzNtripSetting(String mountPoint, String format) {
        this.host = WzSdkSwitcher.getInstance().getDefault_host();
        this.port = WzSdkSwitcher.getInstance().getDefault_port();
        this.startThirdSetting = false;
        this.mountPoint = mountPoint;
        this.format = format;

        // Example: passing "" or null as mountPoint gives the WzSdkSwitcher default, while format
        // is kept as passed, even when null.
        if (mountPoint == null || mountPoint.length() < 1) {
            this.mountPoint = WzSdkSwitcher.getInstance().getDefault_mountpoint();
        }
    }

    public String getHost() {
        return host;
    }

    /**
     * A running NtripAlgorithm holding this object picks up the change on its next connection,
     * since host and port are read when each connection starts.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getNtripUserId() {
        return ntripUserId;
    }

    public void setNtripUserId(long ntripUserId) {
        this.ntripUserId = ntripUserId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }


    public boolean isStartThirdSetting() {
        return startThirdSetting;
    }

    public void setStartThirdSetting(boolean startThirdSetting) {
        this.startThirdSetting = startThirdSetting;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "WzNtripSetting{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", mountpoint='" + mountPoint + '\'' +
                ", format='" + format + '\'' +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", ntripUserId=" + ntripUserId +
                ", sdkType='" + sdkType + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", startThirdSetting=" + startThirdSetting +
                ", clientId='" + clientId + '\'' +
                ", serviceInfo='" + serviceInfo + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", clientInfo='" + clientInfo + '\'' +
                ", accountInfo='" + accountInfo + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }

    /**
     * Here we use the builder pattern to build a WzNtripSetting object
     */
    public static class Builder {
        /**
         * One instance changed by every setter call; build() copies it, so objects already built
         * are not affected by later calls.
         */
        private WzNtripSetting mWzSet;

        /**
         * Starts from the default constructor, so host, port, mount point and format keep the
         * WzSdkSwitcher defaults unless overridden.
         */
        public Builder() {
            this.mWzSet = new WzNtripSetting();
        }

        public Builder host(String host) {
            this.mWzSet.host = host;
            return this;
        }

        public Builder port(int port) {
            this.mWzSet.port = port;
            return this;
        }

        public Builder startThirdSetting(boolean startThirdSetting) {
            this.mWzSet.startThirdSetting = startThirdSetting;
            return this;
        }

        /**
         * Unlike the two-argument constructor, an empty or null value is stored as is, with no
         * fallback to the default.
         */
        public Builder mountpoint(String mountPoint) {
            this.mWzSet.mountPoint = mountPoint;
            return this;
        }

        public Builder format(String format) {
            this.mWzSet.format = format;
            return this;
        }

        public Builder user(String user) {
            this.mWzSet.user = user;
            return this;
        }

        public Builder password(String password) {
            this.mWzSet.password = password;
            return this;
        }

        public Builder password(long ntripUserId) {
            this.mWzSet.ntripUserId = ntripUserId;
            return this;
        }


        public Builder sdkType(String sdkType) {
            this.mWzSet.sdkType = sdkType;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.mWzSet.sdkVersion = sdkVersion;
            return this;
        }

        public Builder clientId(String clientId) {
            this.mWzSet.clientId = clientId;
            return this;
        }

        public Builder serviceInfo(String serviceInfo) {
            this.mWzSet.serviceInfo = serviceInfo;
            return this;
        }

        public Builder deviceInfo(String deviceInfo) {
            this.mWzSet.deviceInfo = deviceInfo;
            return this;
        }

        public Builder clientInfo(String clientInfo) {
            this.mWzSet.clientInfo = clientInfo;
            return this;
        }

        public Builder accountInfo(String accountInfo) {
            this.mWzSet.accountInfo = accountInfo;
            return this;
        }

        public Builder timestamp(String timestamp) {
            this.mWzSet.timestamp = timestamp;
            return this;
        }

        public Builder signature(String signature) {
            this.mWzSet.signature = signature;
            return this;
        }

        /**
         * Each call returns a new object; fields are copied by reference, and since String values
         * cannot change, the results stay independent.
         */
        public WzNtripSetting build() {
            return new WzNtripSetting(mWzSet);
        }
    }
}
