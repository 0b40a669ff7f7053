/*
 * Configures the base internal serial port for the MC120M module and sends it a fixed set of byte
 * commands. setConfig sets a default baud rate of 9600 and a real baud rate of 115200.
 * sendCommands tells the listener, if one is set, that sending has started. It then writes five
 * hex-string arrays as bytes, with pauses between writes, and reports that sending has finished.
 * getSupportedDevices gives the module-to-chip mapping.
 */
package com.qx.wz.deviceadapter.internalserial.mc120m;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.internalserial.InternalSerialPortImpl;
import com.qx.wz.utils.StringUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MC120MInternalSerialPort extends InternalSerialPortImpl {
    static final String MODULE = "MC120M";
    static final String IC_UBLOX = "UBLOX";
    final String TAG = MC120MInternalSerialPort.class.getName();
    private static String SERIAL_PATH = "/dev/ttyMT0";
    static final int DEFAULT_BAUDRATE = 9600;
    static final int REAL_BAUDRATE = 115200;
    /**
     * Each array holds two-digit hexadecimal strings that StringUtil.Strings2Bytes turns into raw
     * bytes. sendCommands writes them in the order 10, 15, 22, 23, 13, not in numeric order.
     */
    private String[] cmd10_str = new String[]{"B5", "62", "06", "01", "08", "00", "02", "15", "00", "01", "00", "01", "00", "00", "28", "4E"};
    private String[] cmd13_str = new String[]{"B5", "62", "06", "00", "14", "00", "01", "00", "00", "00", "D0", "08", "00", "00", "00", "C2", "01", "00", "07", "00", "03", "00", "00", "00", "00", "00", "C0", "7E"};
    private String[] cmd15_str = new String[]{"B5", "62", "06", "3E", "34", "00", "00", "00", "20", "06", "00", "08", "10", "00", "01", "00", "01", "01", "01", "01", "03", "00", "00", "00", "01", "01", "03", "08", "10", "00", "01", "00", "01", "01", "04", "00", "08", "00", "00", "00", "01", "01", "05", "00", "03", "00", "00", "00", "01", "01", "06", "08", "0E", "00", "00", "00", "01", "01", "14", "E1"};
    private String[] cmd22_str = new String[]{"B5", "62", "06", "01", "03", "00", "01", "06", "01", "12", "4F"};
    private String[] cmd23_str = new String[]{"B5", "62", "06", "31", "20", "00", "00", "01", "00", "00", "32", "00", "00", "00", "40", "42", "0F", "00", "40", "42", "0F", "00", "00", "00", "00", "00", "A0", "86", "01", "00", "00", "00", "00", "00", "F7", "00", "00", "00", "CA", "B6"};

    public MC120MInternalSerialPort() {
    }

    public void open() throws IOException {
        super.open();
    }

    @Override
    public void sendCommands() {
        if (this.getListener() != null) {
            this.getListener().onStatusChanged(QxSdkStatus.QXWZ_STATUS_DEVICE_SENDING_COMMAND.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_SENDING_COMMAND.getMessage());
        }

        try {
            // Every write uses a 1000 timeout and runs on the calling thread. The pauses alone add
            // up to 500+500+500+1000+500 = 3000 ms, so the call blocks for at least three seconds.
            this.write(StringUtil.Strings2Bytes(this.cmd10_str), 1000);
            Thread.sleep(500L);
            this.write(StringUtil.Strings2Bytes(this.cmd15_str), 1000);
            Thread.sleep(500L);
            this.write(StringUtil.Strings2Bytes(this.cmd22_str), 1000);
            Thread.sleep(500L);
            this.write(StringUtil.Strings2Bytes(this.cmd23_str), 1000);
            Thread.sleep(1000L);
            this.write(StringUtil.Strings2Bytes(this.cmd13_str), 1000);
            Thread.sleep(500L);
            // This point is reached only if all five writes and pauses finish. If one fails, the
            // catch only prints the stack trace, so the listener gets the sending status but never
            // the sent status.
            if (this.getListener() != null) {
                this.getListener().onStatusChanged(QxSdkStatus.QXWZ_STATUS_DEVICE_SENDED_COMMAND.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_SENDED_COMMAND.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void setConfig() {
        // The module's baud rates are set after super.setConfig(), so they replace any baud rates
        // the base configuration sets.
        super.setConfig();
        this.setDefaultBaudrate(DEFAULT_BAUDRATE);
        this.setRealBaudrate(REAL_BAUDRATE);
    }

    /**
     * A new LinkedHashMap is built on each call, so a caller that changes it does not affect later
     * callers. It holds one entry, "MC120M" mapped to the one-element array {"UBLOX"}.
     */
    public static Map<String, String[]> getSupportedDevices() {
        Map<String, String[]> devices = new LinkedHashMap();
        devices.put("MC120M", new String[]{"UBLOX"});
        return devices;
    }
}
