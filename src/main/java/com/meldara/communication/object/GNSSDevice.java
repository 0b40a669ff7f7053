/*
 * GNSSDevice describes the positioning hardware of the running unit: its device type, board type,
 * and two serial links, a differential port and a position-data port, each with a path and a baud
 * rate. getDefualtDevice reads the registration code and passes its type to createDevice.
 * createDevice takes its settings from the ModularConfig file when that file loads, and otherwise
 * from a built-in table keyed by device type. Ports open lazily on the first get and are then
 * cached; when the diff and data paths are equal, both fields hold one SerialPort, and each close
 * method clears both references. The is-methods answer capability questions from boardType or
 * deviceType.
 */
package com.meldara.communication.object;

import com.meldara.code.dev.DeviceType;
import com.meldara.code.dev.GpsDevice;
import com.meldara.code.dev.SerialPort;
import com.meldara.code.dev.ZHDCode;
import com.meldara.code.dev.ZHDRegister;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Date;

public class GNSSDevice {
    private String machineNum;
    private DeviceType deviceType;
    private EnumBoardType boardType;// 板卡类型

    private SerialPort diffPort;// 差分串口
    /**
     * A null diffPath makes getDiffPort return null without trying to open anything; dataPath
     * works the same way for getDataPort.
     */
    private String diffPath;
    private int diffBaudRate;
    private SerialPort dataPort;// 定位端口
    private String dataPath;
    private int dataBaudRate;

    private Date deadline;// 保存注册码里面的安全截止日期

    /**
     * 打开串口
     *
     * @param path     串口路径
     * @param baudrate 波特率
     * @return 串口，打开失败返回null
     */
    private static SerialPort openSerialPort(String path, int baudrate) {
        try {
            // An empty path or a baud rate of -1 counts as invalid. It is thrown and caught right
            // here, so the caller just gets null.
            if (path.length() == 0 || baudrate == -1) throw new InvalidParameterException();

            // The final argument 0 is passed through to SerialPort unchanged.
            return new SerialPort(new File(path), baudrate, 0);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after any caught failure, so callers must check for null instead of expecting an
        // exception.
        return null;
    }

    /**
     * Builds a device whose port settings come from the config file if present, else from the
     * switch below; boardType and paths stay null if neither sets them.
     */
    private static GNSSDevice createDevice(DeviceType deviceType) {
        GNSSDevice device = new GNSSDevice();
        device.deviceType = deviceType;

        // The config file wins outright: when it loads, the switch is skipped, so any key the file
        // omits keeps its default (null path, 0 baud, null board).
        if (loadModularConfig(device)) {
            return device;
        }

        switch (deviceType) {
            case QpadX3TD:
            case QpadX3RTD:
            case QpadX3ITD:
            case QpadX3TTD:
            case QpadX3T2DTD:
                // TD types put diff and data on the same path, so getDiffPort will reuse the data
                // port rather than open the device twice.
                device.boardType = EnumBoardType.TD;
                device.diffPath = "/dev/s3c2410_serial2";
                device.diffBaudRate = 9600;
                device.dataPath = "/dev/s3c2410_serial2";
                device.dataBaudRate = 9600;
                break;
            case QpadX3CMTD:
            case QpadX3CM:
                device.diffPath = "/dev/s3c2410_serial1";
                device.diffBaudRate = 115200;
                device.dataPath = "/dev/s3c2410_serial2";
                device.dataBaudRate = 115200;
                device.boardType = EnumBoardType.Novatel;
                break;
            case QpadX3DMTD:
                device.diffPath = "/dev/s3c2410_serial1";
                device.diffBaudRate = 115200;
                device.dataPath = "/dev/s3c2410_serial2";
                device.dataBaudRate = 115200;
                device.boardType = EnumBoardType.Magellan;
                break;
            case QpadX3HRTD:
            case QpadX3HITD:
            case QpadX3HTTD:
            case QpadX3HT2DTD:
                // isExpansion queries the hardware now, so the board and baud chosen here depend
                // on which module is fitted at construction time.
                if (device.isExpansion()) {
                    device.boardType = EnumBoardType.Magellan;
                    device.diffPath = "/dev/ttyMT2";
                    device.diffBaudRate = 115200;
                    device.dataPath = "/dev/ttyMT1";
                    device.dataBaudRate = 115200;
                } else {
                    device.boardType = EnumBoardType.TD;
                    device.diffPath = "/dev/ttyMT2";
                    device.diffBaudRate = 9600;
                    device.dataPath = "/dev/ttyMT1";
                    device.dataBaudRate = 9600;
                }
                break;
            case QpadX3:
            case QpadX3I:
            case QpadX3P:
            case QpadX3R:
            case QpadX3SM:
            case QpadX3DM:
            case QpadX3T2D:
            case QpadX3T:
                device.diffPath = "/dev/s3c2410_serial1";
                device.diffBaudRate = 115200;
                device.dataPath = "/dev/s3c2410_serial2";
                device.dataBaudRate = 115200;
                if (device.isExpansion()) {
                    device.boardType = EnumBoardType.Magellan;
                } else {
                    // Without expansion the IT600 board lowers only the data baud to 19200; the
                    // diff port stays at 115200.
                    device.boardType = EnumBoardType.IT600;
                    device.dataBaudRate = 19200;
                }
                break;
            case QpadX5:
                device.diffPath = "/dev/ttyMT0";
                device.diffBaudRate = 115200;
                device.dataPath = "/dev/ttyMT1";
                device.dataBaudRate = 115200;
                device.boardType = EnumBoardType.Novatel;
                break;
            case QminiA5:
            case QminiA5T:
                device.diffPath = "/dev/ttyMT1";
                device.diffBaudRate = 115200;
                device.dataPath = "/dev/ttyMT1";
                device.dataBaudRate = 115200;
                device.boardType = EnumBoardType.Ublox;
                break;
            case QminiA7:
            case QminiA7T:
            case QpadX8DM:
            case QpadX8CM:
                device.diffPath = "/dev/ttyXeel0";
                device.diffBaudRate = 115200;
                device.dataPath = "/dev/ttyMT1";
                device.dataBaudRate = 115200;
                // Of this group only QpadX8CM gets Trimble_BD990; QminiA7, QminiA7T and QpadX8DM
                // get Ublox.
                device.boardType = deviceType == DeviceType.QpadX8CM ? EnumBoardType.Trimble_BD990 : EnumBoardType.Ublox;
                break;
            default:
                // Paths stay null here, so both port getters return null for an unrecognised type.
                device.boardType = EnumBoardType.Unrecognized;
                break;
        }

        return device;
    }

    /**
     * Reads key=value lines, skipping lines that start with '#', blank lines and lines without
     * '='. DeviceType and MachineNum apply anywhere in the file; board and port keys apply only
     * after a Modular=GNSS line. A Modular=FRID line switches them off again, while any other
     * Modular value leaves the current state unchanged. The method returns true once the file is
     * read, even if no GNSS section was found.
     */
    private static boolean loadModularConfig(GNSSDevice device) {
        File config = new File("/sdcard/zhddevice/ModularConfig");
        if (!config.exists()) {
            return false;
        }

        try {
            FileReader in = new FileReader(config);
            BufferedReader reader = new BufferedReader(in);
            String readLine;
            int modular = 0;
            while ((readLine = reader.readLine()) != null) {
                if (readLine.startsWith("#") || readLine.trim().length() == 0) {
                    continue;
                }

                // Only the text before the second '=' is kept as the value. For example,
                // "DiffPath=/dev/ttyMT2" gives k "DiffPath" and v "/dev/ttyMT2".
                String[] kv = readLine.split("=");
                if (kv == null || kv.length < 2) {
                    continue;
                }

                String k = kv[0].trim();
                String v = kv[1].trim();
                if (k.equals("DeviceType")) {
                    // An unknown name makes valueOf throw IllegalArgumentException, which is not
                    // caught here and reaches the catch-all in getDefualtDevice, which then
                    // returns null.
                    device.deviceType = DeviceType.valueOf(v);
                } else if (k.equals("MachineNum")) {
                    device.machineNum = v;
                } else if (k.equals("Modular")) {
                    if (v.equals("GNSS")) {
                        modular = 1;
                    } else if (v.equals("FRID")) {
                        modular = 2;
                    }
                } else if (modular == 1 && k.equals("BoardType")) {
                    device.boardType = EnumBoardType.valueOf(v);
                } else if (modular == 1 && k.equals("DiffPath")) {
                    device.diffPath = v;
                } else if (modular == 1 && k.equals("DiffPort")) {
                    // The DiffPort and DataPort keys hold baud rates. A non-numeric value throws
                    // NumberFormatException, which takes the same path out as a bad enum name.
                    device.diffBaudRate = Integer.valueOf(v);
                } else if (modular == 1 && k.equals("DataPath")) {
                    device.dataPath = v;
                } else if (modular == 1 && k.equals("DataPort")) {
                    device.dataBaudRate = Integer.valueOf(v);
                }
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null when there is no registration code, when it has no type, or when anything
     * throws during setup.
     */
    public static GNSSDevice getDefualtDevice() {
        try {
            ZHDCode zhdCode = ZHDRegister.get();
            if (zhdCode != null && zhdCode.type != null) {
                GNSSDevice device = createDevice(zhdCode.type);
                // This overwrites any MachineNum that the config file set.
                device.machineNum = zhdCode.device;
                device.deadline = zhdCode.deadline;
                if (device.deadline == null) {
                    // Date(100, 0, 1) counts years from 1900 and months from 0, so the fallback
                    // deadline is 1 January 2000 in local time.
                    device.deadline = new Date(100, 0, 1);
                }

                return device;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public void closeDataPort() {
        if (dataPort == null) return;

        dataPort.close();
        // If the two ports share one object, diffPort is cleared too, so a later getDiffPort opens
        // a fresh port instead of returning the closed one.
        if (dataPort == diffPort) diffPort = null;
        dataPort = null;
    }

    public void closeDiffPort() {
        if (diffPort == null) return;

        diffPort.close();
        if (diffPort == dataPort) dataPort = null;
        diffPort = null;
    }

    public EnumBoardType getBoardType() {
        return boardType;
    }

    public SerialPort getDataPort() {
        if (dataPath == null) return null;

        // If opening fails, dataPort stays null and the next call tries again.
        if (dataPort == null) dataPort = openSerialPort(dataPath, dataBaudRate);

        return dataPort;
    }

    public Date getDeadline() {
        return deadline;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public SerialPort getDiffPort() {
        if (diffPath == null) return null;

        if (diffPort == null) {
            // Equal paths reuse the data port, so both fields refer to one open port; closing
            // either one clears both.
            diffPort = diffPath.equals(dataPath) ? getDataPort() : openSerialPort(diffPath, diffBaudRate);
        }
        return diffPort;
    }

    public String getMachineNum() {
        return machineNum;
    }

    public boolean isCSI() {
        return boardType == EnumBoardType.CSI;
    }

    public boolean isCanSolLimit() {
        return boardType != EnumBoardType.IT600 && boardType != EnumBoardType.Sirf;
    }

    public boolean isExpansion() {
        // The module is read from hardware on every call and not cached.
        return GpsDevice.readGnssmodule() == 1;
    }

    public boolean isIT600() {
        return boardType == EnumBoardType.IT600;
    }

    public boolean isMagellan() {
        return boardType == EnumBoardType.Magellan;
    }

    public boolean isNovatel() {
        return boardType == EnumBoardType.Novatel;
    }

    public boolean isQminiA1() {
        return deviceType == DeviceType.QminiA1;
    }

    public boolean isQminiA3() {
        return deviceType == DeviceType.QminiA3;
    }

    public boolean isQminiA5() {
        return deviceType == DeviceType.QminiA5 || deviceType == DeviceType.QminiA5T;
    }

    public boolean isQminiA6() {
        return deviceType == DeviceType.QminiA6;
    }

    public boolean isQminiA7() {
        return deviceType == DeviceType.QminiA7 || deviceType == DeviceType.QminiA7T;
    }

    public boolean isQpadX3() {
        // This is a prefix match, so every type whose name starts with "QpadX3" counts, for
        // example QpadX3CM and QpadX3HRTD.
        return deviceType != null && deviceType.name().startsWith(DeviceType.QpadX3.name());
    }

    public boolean isQpadX3_Quad() {
        // Needs a non-null deviceType, because a switch on a null enum throws
        // NullPointerException.
        switch (deviceType) {
            case QpadX3HITD:
            case QpadX3HRTD:
            case QpadX3HTTD:
            case QpadX3HT2DTD:
                return true;
            default:
                return false;
        }
    }

    public boolean isQpadX5() {
        return deviceType != null && deviceType.name().startsWith(DeviceType.QpadX5.name());
    }

    public boolean isSirf() {
        return boardType == EnumBoardType.Sirf;
    }

    public boolean isSupportAutoSbas() {
        // A null boardType gives false, as it does in isSupportMakeSbas.
        return boardType != null && boardType != EnumBoardType.IT600 && boardType != EnumBoardType.TD;
    }

    public boolean isSupportMakeSbas() {
        return boardType != null && boardType != EnumBoardType.Magellan && boardType != EnumBoardType.TD;
    }

    public boolean isSupportMoreThanOneSbas() {
        return false;
    }

    public boolean isTD() {
        return boardType == EnumBoardType.TD;
    }

    public boolean isTrimble() {
        return boardType == EnumBoardType.Trimble;
    }

    public EnumModuleType testModuleType() {
        // Order matters: the quad X3 types return DM_OR_CM whatever the expansion state, and other
        // X3 types do so only with expansion. Since isQpadX3_Quad runs second, a null deviceType
        // throws here.
        if (isQpadX5() || isQpadX3_Quad() || (isQpadX3() && isExpansion())) {
            return EnumModuleType.DM_OR_CM;
        } else if (isQminiA7()) {
            return EnumModuleType.A7_Without_Static;
        } else if (isQminiA5()) {
            return EnumModuleType.A5_Without_Static;
        } else if (deviceType == DeviceType.QpadX8DM) {
            return EnumModuleType.DM;
        } else if (deviceType == DeviceType.QpadX8CM) {
            return EnumModuleType.CM_With_Static;
        } else {
            return EnumModuleType.None;
        }
    }

}
