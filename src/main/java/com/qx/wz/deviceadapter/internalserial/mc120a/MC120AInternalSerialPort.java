/*
 * Port class that inherits all behaviour from InternalSerialPortImpl and differs only in its
 * registration.
 */
package com.qx.wz.deviceadapter.internalserial.mc120a;

import com.qx.wz.deviceadapter.internalserial.InternalSerialPortImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MC120A module on the internal UART; it needs no setup commands.
 */
public class MC120AInternalSerialPort extends InternalSerialPortImpl {

    public MC120AInternalSerialPort() {
    }

    /**
     * Public and static for ProbeTable's reflective call. It lists module MC120A with the single
     * chip UBLOX, in a new map on each call.
     */
    public static Map<String, String[]> getSupportedDevices() {
        Map<String, String[]> devices = new LinkedHashMap<>();
        devices.put("MC120A", new String[]{"UBLOX"});
        return devices;
    }
}
