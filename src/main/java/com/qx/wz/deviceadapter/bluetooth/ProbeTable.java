/*
 * Builds a lookup from module and Bluetooth name to adapter class. Each registered class's static
 * getSupportedDevices is called through reflection, and every listed name is keyed as module|name.
 * Registration chains, and findPort returns null for a pair that was never registered.
 */
package com.qx.wz.deviceadapter.bluetooth;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps (module, Bluetooth name) to the adapter class that drives it; each adapter lists what it
 * supports in its static getSupportedDevices().
 */
public class ProbeTable {

    private final Map<String, Class<? extends BaseBtDeviceAdapter>> mPorts = new LinkedHashMap<>();

    public ProbeTable addPorts(Class<? extends BaseBtDeviceAdapter> portClass) {
        try {
            // getMethod finds only public methods. A class without a public static
            // getSupportedDevices therefore fails registration.
            Method m = portClass.getMethod("getSupportedDevices");
            @SuppressWarnings("unchecked")
            Map<String, String[]> devices = (Map<String, String[]>) m.invoke(null);
            for (Map.Entry<String, String[]> e : devices.entrySet()) {
                for (String name : e.getValue()) {
                    // A later class overwrites an earlier one for the same pair: two classes both
                    // listing module A with name B leave the second.
                    mPorts.put(e.getKey() + "|" + name, portClass);
                }
            }
        } catch (Exception e) {
            // A reflection failure or a null map is rethrown unchecked, so one bad class stops the
            // whole table build.
            throw new RuntimeException(e);
        }
        return this;
    }

    public Class<? extends BaseBtDeviceAdapter> findPort(String module, String name) {
        // Builds the same module|name key as registration, so module A and name B look up "A|B".
        return mPorts.get(module + "|" + name);
    }
}
