/*
 * Immutable set of correction-server connection settings for one of three server types. Each
 * constructor sets the type and only the fields that type uses. Every other field keeps its
 * default: an empty string, 0, RTCM_3X or null.
 */
package com.meldara.communication.object;

@SuppressWarnings("all")
public class DiffServerInfo {

    /**
     * All five constructors overwrite this, so the ZHD initializer never survives construction.
     */
    private EnumDiffServerType serverType = EnumDiffServerType.ZHD;
    private String address = "";
    private int port = 0;

    private String userName = "";
    private String password = "";

    private String mountPoint = "";

    private String userGroup = "";
    private int workGroup = 0;

    private EnumRtcmFormat rtcmFormat = EnumRtcmFormat.RTCM_3X;

    /**
     * Stays null unless the QianXunServerInfo constructor is used.
     */
    private QianXunServerInfo qianXunServerInfo = null;

    /**
     * Picks QIANXUN with a fixed host, port 8001 and mount point, and leaves the user name and
     * password empty.
     */
    public DiffServerInfo() {
        serverType = EnumDiffServerType.QIANXUN;
        address = "rtk.ntrip.qxwz.com";
        port = 8001;
        mountPoint = "RTCM32_GGB";
    }

    /**
     * The CORS form fills the credentials and mount point, and leaves userGroup empty and
     * workGroup at 0.
     */
    public DiffServerInfo(String address, int port, String userName, String password, String mountPoint) {
        this.serverType = EnumDiffServerType.CORS;
        this.address = address;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.mountPoint = mountPoint;
    }

    /**
     * The ZHD form keeps the RTCM_3X default format. The five-argument overload below differs only
     * in setting the format.
     */
    public DiffServerInfo(String address, int port, String userGroup, int workGroup) {
        this.serverType = EnumDiffServerType.ZHD;
        this.address = address;
        this.port = port;
        this.userGroup = userGroup;
        this.workGroup = workGroup;
    }

    public DiffServerInfo(String address, int port, String userGroup, int workGroup, EnumRtcmFormat rtcmFormat) {
        this.serverType = EnumDiffServerType.ZHD;
        this.address = address;
        this.port = port;
        this.userGroup = userGroup;
        this.workGroup = workGroup;
        this.rtcmFormat = rtcmFormat;
    }

    /**
     * Sets no address, port or mount point, so those getters return the defaults of an empty
     * string and 0.
     */
    public DiffServerInfo(QianXunServerInfo qianXunServerInfo) {
        serverType = EnumDiffServerType.QIANXUN;
        this.qianXunServerInfo = qianXunServerInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public QianXunServerInfo getQianXunServerInfo() {
        return qianXunServerInfo;
    }

    public EnumRtcmFormat getRtcmFormat() {
        return rtcmFormat;
    }

    public EnumDiffServerType getServerType() {
        return serverType;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getUserName() {
        return userName;
    }

    public int getWorkGroup() {
        return workGroup;
    }
}
