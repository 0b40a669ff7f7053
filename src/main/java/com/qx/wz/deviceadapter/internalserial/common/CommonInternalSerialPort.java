/*
 * Port class that adds no behaviour to InternalSerialPortImpl and registers only the single pair
 * COMMON/COMMON.
 */
package com.qx.wz.deviceadapter.internalserial.common;

import com.qx.wz.deviceadapter.internalserial.InternalSerialPortImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Any other receiver on the internal UART, used as it is.
 */
public class CommonInternalSerialPort extends InternalSerialPortImpl {

    public CommonInternalSerialPort() {
    }

    /**
     * Public and static because ProbeTable invokes it by reflection with no instance; each call
     * builds a new map.
     */
    public static Map<String, String[]> getSupportedDevices() {
        Map<String, String[]> devices = new LinkedHashMap<>();
        devices.put("COMMON", new String[]{"COMMON"});
        return devices;
    }
}
