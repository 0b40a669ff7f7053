/*
 * Holds one receiver's settings and identity as a mutable bean, reached mostly through a lazily
 * created shared instance from getCommandStructure. Callers fill it through setters as values
 * arrive and read them back later; several getters derive text or capability flags instead of
 * returning a field. The product sub-type code drives getDeviceType and every isSupport check, the
 * OEM style code and board type drive the board names, and firmwareVersion gates the update
 * checks. checkRegister compares the stored registration date with the end of today and records
 * the result in the overdue flag.
 */
package com.torbetra.command;

import com.torbetra.util.L;
import com.torbetra.util.U;

import java.util.Date;

public class CommandStructure {
    private int workMode;
    private int dataLinkMode;
    private int ecutOff;
    /**
     * Base coordinates and heights are public and also have getters and setters; both routes read
     * and write the same field with no checking or conversion.
     */
    public double baseB;
    public double baseL;
    public double baseH;
    public double baseUH;
    public double baseAntH;
    private String uhfBaseID;
    private int gprsServerType;
    /**
     * Serial number starts as an empty string rather than null, so getSn returns that until setSn
     * is called.
     */
    private String sn = "";
    /**
     * Starts at the epoch, so until setRegistedDate runs, checkRegister always finds it earlier
     * than the end of today and marks the device overdue.
     */
    private Date registedDate = new Date(0L);
    /**
     * Both versions stay at -1.0 until set; with that value the firmware-gated isSupport checks
     * return false for every product code.
     */
    private double hardwareVersion = -1.0D;
    private double firmwareVersion = -1.0D;
    protected String gpsFirmWare = "";
    /**
     * Stored raw; getVoltageValue scales it down by ten on read, while setVoltageValue stores its
     * argument unchanged.
     */
    private double voltageValue = 0.0D;
    private double batteryPresent = 0.0D;
    /**
     * Product sub-type code; 54, 58, 59 and 60 are the only values that getDeviceType names and
     * that the isSupport methods treat as known products.
     */
    private int productTypeSub;
    private int mOEMBoardStyle = -1;//0未知，1NovAtel，2Javad，3CMC，4Trimble，5MB500，6CSI，7UNICORE
    /**
     * Starts at -1; only getBoardStyle reads it, to pick a variant name within an OEM style code.
     */
    private int mBoardType = -1;
    /**
     * Written by checkRegister and setOverdue, read by isOverdue.
     */
    private boolean isOverdue;
    private String IP;
    private int Port;
    private String user;
    private String pwd;
    private String node;
    private int DiffMode;
    private int mRefType;
    private int GGAHz;
    private int RadioChannel;
    private int PowerLimit;
    private int BaudRate;
    private String timeUTC;
    /**
     * Shared instance, null until the first getCommandStructure call.
     */
    private static CommandStructure mCommandStructure;

    public CommandStructure() {
    }

    /**
     * Copies each argument straight into its field without checks; the OEM style code, board type
     * and GPS firmware text keep their defaults because this constructor takes no values for them.
     */
    public CommandStructure(int workMode, int dataLinkMode, int ecutOff, double baseB, double baseL, double baseH, double baseUH, double baseAntH, String uhfBaseID, int gprsServerType, String sn, Date registedDate, boolean isOverdue, double hardwareVersion, double firmwareVersion, int productTypeSub, double voltageValue, double batteryPresent, String IP, int Port, String user, String pwd, String node, int DiffMode, int mRefType, int GGAHz, int RadioChannel, int PowerLimit, int BaudRate, String timeUTC) {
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
        this.sn = sn;
        this.registedDate = registedDate;
        this.isOverdue = isOverdue;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
        this.productTypeSub = productTypeSub;
        this.voltageValue = voltageValue;
        this.batteryPresent = batteryPresent;
        this.IP = IP;
        this.Port = Port;
        this.user = user;
        this.pwd = pwd;
        this.node = node;
        this.DiffMode = DiffMode;
        this.mRefType = mRefType;
        this.GGAHz = GGAHz;
        this.RadioChannel = RadioChannel;
        this.PowerLimit = PowerLimit;
        this.BaudRate = BaudRate;
        this.timeUTC = timeUTC;
    }

    /**
     * Creates the shared instance on the first call with the empty constructor and returns that
     * same object afterwards; the public constructors can still make separate instances that this
     * method never returns.
     */
    public static CommandStructure getCommandStructure() {
        if (mCommandStructure == null) {
            mCommandStructure = new CommandStructure();
        }

        return mCommandStructure;
    }

    /**
     * Returns false for a null or empty dateRes and leaves the overdue flag untouched; for any
     * other string it recomputes the flag from the stored registration date and returns true.
     */
    public boolean checkRegister(String dateRes) {
        if (dateRes != null && !dateRes.equals("")) {
            Date date = new Date();
            int year = date.getYear() + 1900;
            int month = date.getMonth() + 1;
            int day = date.getDate();
            // Fallback clamps: a year outside 1970 to 2999, a month outside 1 to 12 or a day
            // outside 1 to 31 is replaced by the lowest value of its range before the deadline is
            // built.
            if (year < 1970 || year > 2999) {
                year = 1970;
            }

            if (month < 1 || month > 12) {
                month = 1;
            }

            if (day < 1 || day > 31) {
                day = 1;
            }

            // end of the current day
            Date overdueDate = new Date(year - 1900, month - 1, day, 23, 59, 59);
            Date registerDate = this.getRegistedDate();
            // The test is strict: a registration date even one second before 23:59:59 today sets
            // overdue to true, while one at or after that moment sets it to false.
            if (registerDate.before(overdueDate)) {
                this.setOverdue(true);
                L.i("CommandStructure isOverdue is true ;;==" + String.format(U.getTime("yyyy-MM-dd", date), U.getTime("yyyy-MM-dd", overdueDate)));
            } else {
                this.setOverdue(false);
                L.i("CommandStructure isOverdue is false ;;registerDate==" + registerDate);
            }

            return true;
        } else {
            return false;
        }
    }

    public double getBaseAntH() {
        return this.baseAntH;
    }

    public double getBaseB() {
        return this.baseB;
    }

    public double getBaseH() {
        return this.baseH;
    }

    public double getBaseL() {
        return this.baseL;
    }

    public double getBaseUH() {
        return this.baseUH;
    }

    public double getBatteryPresent() {
        return this.batteryPresent;
    }

    public int getBaudRate() {
        return this.BaudRate;
    }

    /**
     * Builds a board name from the OEM style code and board type together; any style code other
     * than 1, 4 or 9, including the initial -1, gives "Unknown", and the chosen name is logged
     * before it is returned.
     */
    public String getBoardStyle() {
        String boardStyle = "";
        // Worked case: style code 4 with board type 3 yields the third named model, while board
        // type 4 or the initial -1 falls to that code's default name; codes 1 and 9 only
        // distinguish board type 2 from everything else.
        switch (this.getOEMBoardStyle()) {
            case 1:
                if (this.getBoardType() != 2) {
                    boardStyle = "BD970";
                } else {
                    boardStyle = "BD990";
                }
                break;
            case 4:
                switch (this.getBoardType()) {
                    case 1:
                        boardStyle = "OEM615";
                        break;
                    case 2:
                        boardStyle = "OEM617";
                        break;
                    case 3:
                        boardStyle = "OEM628";
                        break;
                    case 6:
                        boardStyle = "OEM719";
                        break;
                    case 5:
                        boardStyle = "OEM729";
                        break;
                    default:
                        boardStyle = "OEM628E";
                }
                break;
            case 9:
                if (this.getBoardType() != 2) {
                    boardStyle = "BX380";
                } else {
                    boardStyle = "BX381";
                }
                break;
            default:
                boardStyle = "Unknown";
        }

        L.i("CommandStructure getBoardStyle:" + boardStyle);
        return boardStyle;
    }

    public int getBoardType() {
        return this.mBoardType;
    }

    public int getDataLinkMode() {
        return this.dataLinkMode;
    }

    /**
     * Maps the product sub-type: 54, 58, 59 and 60 each get a model name, and any other code,
     * including the initial 0, gives "Unknown".
     */
    public String getDeviceType() {
        if (this.getProductTypeSub() == 54) {
            return "UBase";
        } else if (this.getProductTypeSub() == 58) {
            return "U62R";
        } else if (this.getProductTypeSub() == 59) {
            return "U62R Plus";
        } else {
            return this.getProductTypeSub() == 60 ? "Sky2" : "Unknown";
        }
    }

    public int getDiffMode() {
        return this.DiffMode;
    }

    public int getEcutOff() {
        return this.ecutOff;
    }

    public double getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public int getGGAHz() {
        return this.GGAHz;
    }

    public int getGprsServerType() {
        return this.gprsServerType;
    }

    public String getGpsFirmWare() {
        return this.gpsFirmWare;
    }

    public double getHardwareVersion() {
        return this.hardwareVersion;
    }

    public String getIP() {
        return this.IP;
    }

    public String getNode() {
        return this.node;
    }

    public int getOEMBoardStyle() {
        return this.mOEMBoardStyle;
    }

    /**
     * Unlike getBoardStyle, this names the OEM style code alone; codes 0 to 9 each have a name,
     * and any other value, including the initial -1, returns an empty string.
     */
    public String getOemBoardStyle() {
        String boardStyle = "";
        switch (this.getOEMBoardStyle()) {
            case 0:
                boardStyle = "Unknown";
                break;
            case 1:
                boardStyle = "NovAtel";
                break;
            case 2:
                boardStyle = "Javad";
                break;
            case 3:
                boardStyle = "CMC";
                break;
            case 4:
                boardStyle = "Trimble";
                break;
            case 5:
                boardStyle = "MB500";
                break;
            case 6:
                boardStyle = "CSI";
                break;
            case 7:
                boardStyle = "UNICORE";
                break;
            case 8:
                boardStyle = "AsteRx_mc";
                break;
            case 9:
                boardStyle = "BX";
        }

        return boardStyle;
    }

    public int getPort() {
        return this.Port;
    }

    public int getPowerLimit() {
        return this.PowerLimit;
    }

    public int getProductTypeSub() {
        return this.productTypeSub;
    }

    public String getPwd() {
        return this.pwd;
    }

    public int getRadioChannel() {
        return this.RadioChannel;
    }

    public int getRefType() {
        return this.mRefType;
    }

    public Date getRegistedDate() {
        return this.registedDate;
    }

    public String getSn() {
        return this.sn;
    }

    public String getTimeUTC() {
        return this.timeUTC;
    }

    public String getUhfBaseID() {
        return this.uhfBaseID;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Returns the stored raw value divided by ten, so a stored 124 reads back as 12.4.
     */
    public double getVoltageValue() {
        return this.voltageValue / 10.0D;
    }

    public int getWorkMode() {
        return this.workMode;
    }

    public boolean isOverdue() {
        return this.isOverdue;
    }

    /**
     * True exactly for product codes 58, 59 and 60; the leading test against 54 does not change
     * that set.
     */
    public boolean isSetRoverOnly() {
        return this.getProductTypeSub() != 54 && (this.getProductTypeSub() == 58 || this.getProductTypeSub() == 59 || this.getProductTypeSub() == 60);
    }

    /**
     * True for the four known product codes 54, 58, 59 and 60, false for any other.
     */
    public boolean isSupportConnect() {
        if (this.getProductTypeSub() == 54) {
            return true;
        } else if (this.getProductTypeSub() == 58) {
            return true;
        } else if (this.getProductTypeSub() == 59) {
            return true;
        } else {
            return this.getProductTypeSub() == 60;
        }
    }

    /**
     * Both callees apply the same product and firmware test, so this returns what either of them
     * returns.
     */
    public boolean isSupportFWCheck() {
        return this.isSupportGetUpdateInfo() || this.isSupportOnLineUpdateFM();
    }

    /**
     * Code 54 needs firmware 4.8 or higher (4.8 passes); code 60 needs strictly more than 1.2 (1.2
     * fails, 1.3 passes); every other code returns false.
     */
    public boolean isSupportGetUpdateInfo() {
        return this.getProductTypeSub() == 54 ? this.getFirmwareVersion() >= 4.8D : this.getProductTypeSub() != 58 && this.getProductTypeSub() != 59 && this.getProductTypeSub() == 60 && this.getFirmwareVersion() > 1.2D;
    }

    /**
     * Same product and firmware test as isSupportGetUpdateInfo.
     */
    public boolean isSupportObex() {
        return this.getProductTypeSub() == 54 ? this.getFirmwareVersion() >= 4.8D : this.getProductTypeSub() != 58 && this.getProductTypeSub() != 59 && this.getProductTypeSub() == 60 && this.getFirmwareVersion() > 1.2D;
    }

    /**
     * Same product and firmware test as isSupportGetUpdateInfo, which isSupportFWCheck also
     * combines with it.
     */
    public boolean isSupportOnLineUpdateFM() {
        return this.getProductTypeSub() == 54 ? this.getFirmwareVersion() >= 4.8D : this.getProductTypeSub() != 58 && this.getProductTypeSub() != 59 && this.getProductTypeSub() == 60 && this.getFirmwareVersion() > 1.2D;
    }

    /**
     * Only product code 54 returns true; every other code, listed or not, returns false.
     */
    public boolean isSupportReadRadioBaseId() {
        if (this.getProductTypeSub() == 54) {
            return true;
        } else if (this.getProductTypeSub() == 58) {
            return false;
        } else if (this.getProductTypeSub() == 59) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same rule as isSupportReadRadioBaseId: true only for product code 54.
     */
    public boolean isSupportRequestData() {
        if (this.getProductTypeSub() == 54) {
            return true;
        } else if (this.getProductTypeSub() == 58) {
            return false;
        } else if (this.getProductTypeSub() == 59) {
            return false;
        } else {
            return false;
        }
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

    public void setBaseUH(double baseUH) {
        this.baseUH = baseUH;
    }

    public void setBatteryPresent(double batteryPresent) {
        this.batteryPresent = batteryPresent;
    }

    public void setBaudRate(int BaudRate) {
        this.BaudRate = BaudRate;
    }

    public void setBoardType(int mBoardType) {
        this.mBoardType = mBoardType;
    }

    public void setDataLinKMode(int dataLinkMode) {
        this.dataLinkMode = dataLinkMode;
    }

    public void setDiffMode(int DiffMode) {
        this.DiffMode = DiffMode;
    }

    public void setEcutOff(int ecutOff) {
        this.ecutOff = ecutOff;
    }

    /**
     * Feeds the firmware-gated isSupport checks, so a value set here changes their next result.
     */
    public void setFirmwareVersion(double firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setGGAHz(int GGAHz) {
        this.GGAHz = GGAHz;
    }

    public void setGprsServerType(int gprsServerType) {
        this.gprsServerType = gprsServerType;
    }

    public void setGpsFirmWare(String gpsFirmWare) {
        this.gpsFirmWare = gpsFirmWare;
    }

    public void setHardwareVersion(double hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setNode(String node) {
        this.node = node;
    }

    /**
     * Code read by both board-name getters; setting it leaves the board type as it was.
     */
    public void setOEMBoardStyle(int oemBoardStyle) {
        this.mOEMBoardStyle = oemBoardStyle;
    }

    /**
     * Overwrites whatever checkRegister last computed, until checkRegister runs again with a
     * non-empty argument.
     */
    public void setOverdue(boolean isOverdue) {
        this.isOverdue = isOverdue;
    }

    public void setPort(int Port) {
        this.Port = Port;
    }

    public void setPowerLimit(int PowerLimit) {
        this.PowerLimit = PowerLimit;
    }

    /**
     * Changes the result of getDeviceType and of every isSupport check.
     */
    public void setProductTypeSub(int productTypeSub) {
        this.productTypeSub = productTypeSub;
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

    /**
     * This is the value checkRegister compares against the end of the current day.
     */
    public void setRegistedDate(Date registedDate) {
        this.registedDate = registedDate;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTimeUTC(String timeUTC) {
        this.timeUTC = timeUTC;
    }

    public void setUhfBaseID(String uhfBaseID) {
        this.uhfBaseID = uhfBaseID;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Expects the raw value; getVoltageValue divides it by ten.
     */
    public void setVoltageValue(double voltageValue) {
        this.voltageValue = voltageValue;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }
}
