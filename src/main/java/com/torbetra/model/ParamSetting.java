/*
 * Stores one set of mode, base position, radio, network server, GGA and differential values as
 * plain fields, each with a getter and setter, plus a lookup that turns a SetMode into its text
 * name. getParamSetting hands out one lazily created instance, so a value set through it is seen
 * by every later caller of getParamSetting. The public constructors still allow separate instances
 * that share nothing with that one. No setter checks or converts its argument, so ranges and units
 * are whatever the caller stores.
 */
package com.torbetra.model;

public class ParamSetting {
    /**
     * Instance returned by getParamSetting; stays null until that method is first called.
     */
    private static ParamSetting mParamSetting;
    //模式相关
    private int workMode;
    private int dataLinkMode;
    /**
     * Starts at 7 for objects from the no-argument constructor; the full constructor replaces it
     * with its mRefType argument. getRefType and setRefType read and write this field.
     */
    private int mRefType = 7;

    //基准站位置相关
    public double baseB;
    public double baseL;
    public double baseH;
    public double baseUH;
    public double baseAntH;

    //电台相关
    private String uhfBaseID;
    private int RadioChannel;
    private int PowerLimit;
    private int BaudRate;

    //GPRS相关
    private int gprsServerType;
    private String IP;
    private int Port;
    private String user;
    private String pwd;

    //GGA相关
    private int GGAHz;
    private String node;

    private String baseSN;

    private int ecutOff;

    private int DiffMode;

    /**
     * Leaves every field at its Java default, zero or null, except mRefType, which keeps its
     * initial 7.
     */
    public ParamSetting() {
    }

    /**
     * Copies each argument into its field unchanged. The argument order differs from the field
     * order: for example, ecutOff comes third, after the two mode values, and diffMode comes
     * before mRefType. Callers passing values by position must follow this signature.
     */
    public ParamSetting(int workMode, int dataLinkMode, int ecutOff, double baseB, double baseL, double baseH,
                        double baseUH, double baseAntH, String uhfBaseID,
                        int gprsServerType, String IP, int Port, String user, String pwd,
                        String node, String baseSN, int diffMode, int mRefType, int GGAHz, int RadioChannel,
                        int PowerLimit, int BaudRate) {
        this.workMode = workMode;
        this.dataLinkMode = dataLinkMode;
        this.ecutOff = ecutOff;
        this.baseB = baseB;
        this.baseL = baseL;
        this.baseH = baseH;
        this.baseUH = baseUH;
        this.baseAntH = baseAntH;
        this.uhfBaseID = uhfBaseID;
        this.gprsServerType = gprsServerType;
        this.IP = IP;
        this.Port = Port;
        this.user = user;
        this.pwd = pwd;
        this.node = node;
        this.baseSN = baseSN;
        this.DiffMode = diffMode;
        this.mRefType = mRefType;
        this.GGAHz = GGAHz;
        this.RadioChannel = RadioChannel;
        this.PowerLimit = PowerLimit;
        this.BaudRate = BaudRate;
    }

    /**
     * The first call builds the instance with the no-argument constructor, so its fields start at
     * defaults and mRefType at 7. Every later call returns that same object, including any values
     * set on it since.
     */
    public static ParamSetting getParamSetting() {
        if (mParamSetting == null) {
            mParamSetting = new ParamSetting();
        }
        return mParamSetting;
    }


    public double getBaseAntH() {
        return baseAntH;
    }

    public double getBaseB() {
        return baseB;
    }

    public double getBaseH() {
        return baseH;
    }

    public double getBaseL() {
        return baseL;
    }

    public String getBaseSN() {
        return baseSN;
    }

    public double getBaseUH() {
        return baseUH;
    }

    public int getBaudRate() {
        return BaudRate;
    }

    public int getDataLinkMode() {
        return dataLinkMode;
    }

    public int getDiffMode() {
        return DiffMode;
    }

    public int getEcutOff() {
        return ecutOff;
    }

    public int getGGAHz() {
        return GGAHz;
    }

    public int getGprsServerType() {
        return gprsServerType;
    }

    public String getIP() {
        return IP;
    }

    public String getNode() {
        return node;
    }

    public int getPort() {
        return Port;
    }

    public int getPowerLimit() {
        return PowerLimit;
    }

    public String getPwd() {
        return pwd;
    }

    public int getRadioChannel() {
        return RadioChannel;
    }

    public int getRefType() {
        return mRefType;
    }

    /**
     * Returns the constant's own name as text; for example, RoverHpcQx gives "RoverHpcQx". Each of
     * the ten SetMode constants has a case, and the default branch yields an empty string. A null
     * argument makes the switch throw NullPointerException.
     */
    public String getSetModeMsg(SetMode setMode) {
        switch (setMode) {
            case BaseUHF:
                return "BaseUHF";
            case BaseNtrip:
                return "BaseNtrip";
            case BaseOutLink:
                return "BaseOutLink";
            case RoverUHF:
                return "RoverUHF";
            case RoverOutLink:
                return "RoverOutLink";
            case RoverCORS:
                return "RoverCORS";
            case RoverQx:
                return "RoverQx";
            case RoverHpcQx:
                return "RoverHpcQx";
            case RoverHpcCORS:
                return "RoverHpcCORS";
            case RoverHpcZHD:
                return "RoverHpcZHD";
            default:
                return "";
        }
    }

    public String getUhfBaseID() {
        return uhfBaseID;
    }

    public String getUser() {
        return user;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setBaseAntH(double baseAntH) {
        this.baseAntH = baseAntH;
    }

    public void setBaseB(double baseB) {
        this.baseB = baseB;
    }

    public void setBaseH(double baseH) {
        this.baseH = baseH;
    }

    public void setBaseL(double baseL) {
        this.baseL = baseL;
    }

    public void setBaseSN(String baseSN) {
        this.baseSN = baseSN;
    }

    public void setBaseUH(double baseUH) {
        this.baseUH = baseUH;
    }

    public void setBaudRate(int BaudRate) {
        this.BaudRate = BaudRate;
    }

    /**
     * Writes dataLinkMode, the value getDataLinkMode returns.
     */
    public void setDataLinKMode(int dataLinKModes) {
        this.dataLinkMode = dataLinKModes;
    }

    public void setDiffMode(int diffMode) {
        this.DiffMode = diffMode;
    }

    public void setEcutOff(int ecutOff) {
        this.ecutOff = ecutOff;
    }

    public void setGGAHz(int GGAHz) {
        this.GGAHz = GGAHz;
    }

    public void setGprsServerType(int gprsServerType) {
        this.gprsServerType = gprsServerType;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setPort(int Port) {
        this.Port = Port;
    }

    public void setPowerLimit(int PowerLimit) {
        this.PowerLimit = PowerLimit;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRadioChannel(int RadioChannel) {
        this.RadioChannel = RadioChannel;
    }

    public void setRefType(int refType) {
        this.mRefType = refType;
    }

    public void setUhfBaseID(String uhfBaseID) {
        this.uhfBaseID = uhfBaseID;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }
}
