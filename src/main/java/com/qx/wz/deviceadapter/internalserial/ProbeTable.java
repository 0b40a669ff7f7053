/*
 * Builds a lookup from module and chip to serial port class. Each class's static
 * getSupportedDevices is called through reflection, and every chip is keyed as module|chip.
 * Registration chains, and a pair never registered gives null.
 */
package com.qx.wz.deviceadapter.internalserial;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps (module, chip) to the serial port class that drives it; each port class lists what it
 * supports in its static getSupportedDevices().
 */
public class ProbeTable {

    private final Map<String, Class<? extends InternalSerialPortImpl>> mPorts = new LinkedHashMap<>();

    public ProbeTable addPorts(Class<? extends InternalSerialPortImpl> portClass) {
        try {
            Method m = portClass.getMethod("getSupportedDevices");
            @SuppressWarnings("unchecked")
            Map<String, String[]> devices = (Map<String, String[]>) m.invoke(null);
            for (Map.Entry<String, String[]> e : devices.entrySet()) {
                for (String name : e.getValue()) {
                    // A later class overwrites an earlier one for the same pair. Any reflection
                    // failure or null map is rethrown unchecked.
                    mPorts.put(e.getKey() + "|" + name, portClass);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public Class<? extends InternalSerialPortImpl> findPort(String module, String ic) {
        // Once both classes are registered, findPort("MC120A", "UBLOX") gives
        // MC120AInternalSerialPort and findPort("COMMON", "COMMON") gives
        // CommonInternalSerialPort.
        return mPorts.get(module + "|" + ic);
    }
}
