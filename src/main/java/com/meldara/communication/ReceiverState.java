/*
 * Holds the last known state of one receiver: brand, protocol and firmware versions, work and
 * data-link modes, coordinates, status-flag objects, network settings, and the iRTK and VPN
 * values. The version predicates compare protocolVersion against exact literals. The
 * supportsFeature checks pair each protocol version with a minimum firmware level. Both versions
 * start at -1, so until they are set every predicate and every supportsFeature check returns
 * false. reset restores the description, versions, modes, counters, coordinates, start time, lock
 * flag and some status codes in place.
 */
package com.meldara.communication;

import com.meldara.communication.object.EnumDataLinkMode;
import com.meldara.communication.object.EnumWorkMode;

import java.util.ArrayList;
import java.util.Date;

class ReceiverState {

    public ReceiverBrand2 getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(ReceiverBrand2 value) {
        deviceBrand = value;
    }

    /**
     * 接收机的描述信息
     */
    private String description = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        // null is stored as an empty string, so getDescription never returns null.
        description = value == null ? "" : value;
    }

    /**
     * -1 is the starting value, and reset does not change it.
     */
    private int retryCount = -1;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int value) {
        retryCount = value;
    }

    /**
     * 接收机的协议版本
     */
    private double protocolVersion = -1;

    public double getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(double value) {
        protocolVersion = value;
    }

    public boolean isFirmware6Point0() {

        // Matches only the exact value 6.0 given to setProtocolVersion; a nearby value such as
        // 6.05 matches no version predicate.
        return getProtocolVersion() == 6.0;
    }

    public boolean isFirmware5Point1() {
        return getProtocolVersion() == 5.1;
    }

    public boolean isVersionAtLeast9() {

        // >= 9 also counts versions such as 9.5 or 10 that no exact predicate names.
        return getProtocolVersion() >= 9;
    }

    public boolean isVersion9Point0() {
        return getProtocolVersion() == 9.0;
    }

    public boolean isVersion9Point1() {
        return getProtocolVersion() == 9.1;
    }

    public boolean isVersion9Point2() {
        return getProtocolVersion() == 9.2;
    }

    public boolean isVersion9Point3() {
        return getProtocolVersion() == 9.3;
    }

    /**
     * >= 8 also holds for every 9.x version.
     */
    public boolean isVersionAtLeast8() {
        return getProtocolVersion() >= 8;
    }

    public boolean isVersion8Point0() {
        // Compares against the int 8, which Java widens to 8.0.
        return getProtocolVersion() == 8;
    }

    public boolean isVersion8Point1() {
        return getProtocolVersion() == 8.1;
    }

    public boolean isVersion8Point2() {
        return getProtocolVersion() == 8.2;
    }

    public boolean isVersionInFiveSeries() {

        // Only 5.2, 5.3, 5.4 and 5.6 count; 5.5 and 5.1 give false here.
        return getProtocolVersion() == 5.2 || getProtocolVersion() == 5.3 || getProtocolVersion() == 5.4 || getProtocolVersion() == 5.6;

    }

    /**
     * 根据协议版本和固件版本判断是否支持该功能
     *
     * @return 固件版本达到该协议版本的要求时返回 true
     */
    public boolean supportsFeatureAt3Point3() {
        // Example: protocol 8.1 with firmware 3.35 gives false, because that row needs 3.4, while
        // protocol 5.3 with firmware 1.0 gives true. Unlisted versions such as 7.0 stay false.
        boolean result = false;
        if (isVersion9Point0() || isVersion9Point1() || isVersion9Point2() || isVersion9Point3()) {
            result = getFirmwareLevel() >= 3.3;
        }
        else if (isVersion8Point0()) {
            result = getFirmwareLevel() >= 3.3;
        }
        else if (isVersion8Point1() || isVersion8Point2()) {
            result = getFirmwareLevel() >= 3.4;
        }
        else if (isFirmware5Point1() || isFirmware6Point0()) {
            // The 5.1 and 6.0 protocols need firmware 5.1 or higher.
            result = getFirmwareLevel() >= 5.1;
        }
        else if (isVersionInFiveSeries()) {
            // Any five-series protocol passes once firmware is at least 1.0; the default -1 still
            // fails.
            result = getFirmwareLevel() >= 1.0;
        }
        return result;
    }

    /**
     * Unlike supportsFeatureAt3Point3, this has no row for the 5.x or 6.0 protocols, so they
     * always give false here.
     */
    public boolean supportsFeatureAt3Point4() {
        boolean result = false;
        if (isVersion9Point0() || isVersion9Point1() || isVersion9Point2() || isVersion9Point3()) {
            result = getFirmwareLevel() >= 3.4;
        }
        else if (isVersion8Point0()) {
            // 8.0 keeps the 3.3 floor, lower than the 3.4 that 9.x needs here.
            result = getFirmwareLevel() >= 3.3;
        }
        else if (isVersion8Point1() || isVersion8Point2()) {
            result = getFirmwareLevel() >= 3.4;
        }
        return result;
    }

    public boolean supportsFeatureAt3Point5() {
        boolean result = false;
        // Only 9.0 accepts firmware 3.5; 9.1 to 9.3 need 3.6, and every 8.x needs just 3.3.
        if (isVersion9Point0()) {
            result = getFirmwareLevel() >= 3.5;
        }
        else if (isVersion9Point2() || isVersion9Point1() || isVersion9Point3()) {
            result = getFirmwareLevel() >= 3.6;
        }
        else if (isVersion8Point0() || isVersion8Point1() || isVersion8Point2()) {
            result = getFirmwareLevel() >= 3.3;
        }
        else if (isVersionInFiveSeries()) {
            result = getFirmwareLevel() >= 1.0;
        }
        return result;
    }

    public boolean supportsFeatureAt3Point6() {
        boolean result = false;
        // 9.x needs 3.6, 8.0 needs 3.3, and 8.1 or 8.2 need 3.5. 5.x protocols give false, which
        // is where supportsFeatureAt3Point5Variant differs.
        if (isVersion9Point0()) {
            result = getFirmwareLevel() >= 3.6;
        }
        else if (isVersion9Point2() || isVersion9Point1() || isVersion9Point3()) {
            result = getFirmwareLevel() >= 3.6;
        }
        else if (isVersion8Point0()) {
            result = getFirmwareLevel() >= 3.3;
        }
        else if (isVersion8Point1() || isVersion8Point2()) {
            result = getFirmwareLevel() >= 3.5;
        }
        return result;
    }

    public boolean supportsGiCommand() {
        // Tests the GI bit of ssGiCommandCode with a bitwise AND. reset does not clear
        // ssGiCommandCode, so the answer survives a reset.
        return (this.getStatusFlags().ssGiCommandCode & CommandCodes.SsGiCommand.GI_COMMAND.getCode()) != 0;
    }

    /**
     * Uses the same table as supportsFeatureAt3Point6 plus a five-series row needing firmware 1.0.
     * For example, protocol 5.4 with firmware 1.2 gives true here but false there.
     */
    public boolean supportsFeatureAt3Point5Variant() {
        boolean result = false;
        if (isVersion9Point0()) {
            result = getFirmwareLevel() >= 3.6;
        }
        else if (isVersion9Point2() || isVersion9Point1() || isVersion9Point3()) {
            result = getFirmwareLevel() >= 3.6;
        }
        else if (isVersion8Point0()) {
            result = getFirmwareLevel() >= 3.3;
        }
        else if (isVersion8Point1() || isVersion8Point2()) {
            result = getFirmwareLevel() >= 3.5;
        }
        else if (isVersionInFiveSeries()) {
            result = getFirmwareLevel() >= 1.0;
        }
        return result;
    }

    public boolean supportsFeatureAt3Point7() {
        boolean result = false;
        if (isVersion9Point0()) {
            result = getFirmwareLevel() >= 3.7;
        }
        else if (isVersion9Point2() || isVersion9Point1() || isVersion9Point3()) {
            result = getFirmwareLevel() >= 3.7;
        }
        else if (isVersion8Point0()) {
            // 8.0 accepts firmware from 3.2, a lower floor than the 3.6 needed by 8.1 and 8.2.
            result = getFirmwareLevel() >= 3.2;
        }
        else if (isVersion8Point1() || isVersion8Point2()) {
            result = getFirmwareLevel() >= 3.6;
        }
        return result;
    }

    /**
     * 接收机的固件版本信息
     */
    private double firmwareLevel = -1;

    public double getFirmwareLevel() {
        return firmwareLevel;
    }

    public void setFirmwareLevel(double value) {
        firmwareLevel = value;
    }

    private EnumWorkMode workMode = EnumWorkMode.RoverStation;

    public EnumWorkMode getWorkMode() {
        return workMode;
    }

    public void setWorkMode(EnumWorkMode value) {
        workMode = value;
    }

    private EnumDataLinkMode linkMode = EnumDataLinkMode.InnerUHF;

    public EnumDataLinkMode getLinkMode() {
        return linkMode;
    }

    public void setLinkMode(EnumDataLinkMode value) {
        linkMode = value;
    }

    private int updateRate = 0;

    public int getUpdateRate() {
        return updateRate;
    }

    @SuppressWarnings("unused")
    private boolean isSynced;

    public boolean getSyncState() {
        return isSynced;
    }

    public void setSynced(boolean value) {
        isSynced = value;
    }

    public void setUpdateRate(int value) {
        updateRate = value;
    }

    private int channelCount = 0;

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int value) {
        channelCount = value;
    }

    private double coordX = 0;

    public void setCoordX(double value) {
        coordX = value;
    }

    private double coordY = 0;

    public double getCoordY() {
        return coordY;
    }

    public void setCoordY(double value) {
        coordY = value;
    }

    private double coordZ = 0;

    public void setCoordZ(double value) {
        coordZ = value;
    }

    private Priority precision = Priority.HIGH;

    public Priority getPrecision() {
        return precision;
    }

    public void setPrecision(Priority value) {
        precision = value;
    }

    private ArrayList<Double> samples = new ArrayList<Double>();

    private int slot = -1;

    private double threshold = -1D;

    private OperationResult moduleType = OperationResult.NO_MODUEL;

    /**
     * new Date(0L) is the epoch and serves as the not-yet-set start time; reset restores it.
     */
    private Date startTime = new Date(0L);

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date value) {
        startTime = value;
    }

    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean value) {
        running = value;
    }

    /**
     * Created once with the state and never replaced inside this class, so reset clears its codes
     * in place.
     */
    private CommandCodes statusFlags = new CommandCodes();

    /**
     * Returns the live object, so anyone holding it sees reset zero its codes.
     */
    public CommandCodes getStatusFlags() {
        return statusFlags;
    }

    private boolean isLocked = false;

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean value) {
        isLocked = value;
    }

    private int antennaMode = 2;

    public void setAntennaMode(int value) {
        antennaMode = value;
    }

    /**
     * Starts at -1, a value that setErrorCode itself can never store.
     */
    private byte errorCode = (byte) -1;

    /**
     * 0到10之间的值直接保存，0xFF表示不修改，其余值按10保存
     */
    public void setErrorCode(byte value) {
        // Example: 5 is stored as 5; 42 and -3 are stored as 10; (byte) 0xFF, which is -1, leaves
        // the stored code unchanged.
        if (value >= 0 && value <= 10) {
            errorCode = value;
        }
        else if ((value & 0xFF) != 255) {
            errorCode = 10;
        }
    }

    private LanguageType language = LanguageType.Chinese;

    public void setLanguage(LanguageType value) {
        language = value;
    }

    private ModemStatus channelInfo = new ModemStatus();

    public ModemStatus getModemInfo() {
        return channelInfo;
    }

    private ReceiverStatus modeFlags = new ReceiverStatus();

    public ReceiverStatus getModeFlags() {
        return modeFlags;
    }

    public boolean hasModeFlagN() {
        return modeFlags.flagN;
    }

    public boolean hasSecondaryModeFlag() {
        return modeFlags.flagO;
    }

    private Language uiLanguage = Language.Chinese;

    public void setUiLanguage(Language value) {
        uiLanguage = value;
    }

    private boolean autoStart = false;

    public void setAutoStart(boolean value) {

        autoStart = value;
    }

    private boolean verbose = true;

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean value) {
        verbose = value;
    }

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private boolean debug = false;

    public void setDebug(boolean value) {
        debug = value;
    }

    private boolean tracking = false;

    public void setTracking(boolean value) {
        tracking = value;
    }

    /**
     * Unlike the flag objects, alarmInfo can be swapped through setAlarmInfo, so references
     * obtained earlier may no longer be the current one.
     */
    private ReceiverSettings alarmInfo = new com.meldara.communication.ReceiverSettings();

    public ReceiverSettings getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(ReceiverSettings value) {

        alarmInfo = value;
    }

    /**
     * 重置接收机的状态
     */
    public void reset() {
        // Fields not listed here, such as retryCount, brand, connection flags, languages,
        // modeFlags, alarmInfo and the iRTK values, keep their current values.
        description = "";
        protocolVersion = -1;
        firmwareLevel = -1;
        workMode = EnumWorkMode.RoverStation;
        linkMode = EnumDataLinkMode.InnerUHF;
        updateRate = 0;
        channelCount = 0;
        coordX = 0;
        coordY = 0;
        coordZ = 0;
        startTime = new Date(0L);
        new ReceiverConfig();
        isLocked = false;
        statusFlags.fcCommandCode = 0;
        statusFlags.sdCommandCode = 0;
        statusFlags.ssCommandCode = 0;
        // The modem info object is reset in place, so references returned earlier by getModemInfo
        // see the change.
        channelInfo.reset();
    }

    private ReceiverBrand2 deviceBrand = ReceiverBrand2.NovAtel;

    private boolean connected = false;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean value) {
        connected = value;
    }

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private boolean tunnelEstablished;

    public void setTunnelEstablished(boolean value) {
        tunnelEstablished = value;
    }

    private boolean autoReconnect;

    public void setAutoReconnect(boolean value) {
        autoReconnect = value;
    }

    private NetworkConfig configParams = new NetworkConfig();

    public NetworkConfig getConfigParams() {
        return configParams;
    }

    private String serverUrl = "www.acmertk.example";

    public void setServerUrl(String value) {
        serverUrl = value;
    }

    private int serverPort = 3800;

    public void setServerPort(int value) {
        serverPort = value;
    }

    private String loginName = "";

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String value) {
        loginName = value;
    }

    private String vendorCode = "";
    private String model = "";

    /** The iRTK settings of the "$$IK" reply and the VPN addresses of the "$$VP" reply. */
    public static class VpnAddress {
        /**
         * Each address starts as an empty string.
         */
        public String first = "", second = "", third = "";
    }

    /**
     * Final and handed out by getVpnAddress, so callers fill its three strings in place rather
     * than replacing the object.
     */
    private final VpnAddress vpnAddress = new VpnAddress();
    private IrtkMode irtkMode = IrtkMode.AccessPoint;
    private String irtkName = "";
    private int irtkPort, receiverType;
    private byte irtkLevel;
    private boolean wifiEnabled, gpsFlag, irtkOption7, irtkOption8, irtkOption9, irtkOption10, irtkOption36, irtkOption38;

    public VpnAddress getVpnAddress() {
        return vpnAddress;
    }

    public void setIrtkMode(IrtkMode value) {
        irtkMode = value;
    }

    public void setIrtkName(String value) {
        irtkName = value;
    }

    public void setIrtkPort(int value) {
        irtkPort = value;
    }

    public void setIrtkLevel(byte value) {
        irtkLevel = value;
    }

    public void setWifiEnabled(boolean value) {
        wifiEnabled = value;
    }

    public void setGpsFlag(boolean value) {
        gpsFlag = value;
    }

    public void setReceiverType(int value) {
        receiverType = value;
    }

    public void setIrtkOption7(boolean value) {
        irtkOption7 = value;
    }

    public void setIrtkOption8(boolean value) {
        irtkOption8 = value;
    }

    public void setIrtkOption9(boolean value) {
        irtkOption9 = value;
    }

    public void setIrtkOption10(boolean value) {
        irtkOption10 = value;
    }

    public void setIrtkOption36(boolean value) {
        irtkOption36 = value;
    }

    public void setIrtkOption38(boolean value) {
        irtkOption38 = value;
    }
}
