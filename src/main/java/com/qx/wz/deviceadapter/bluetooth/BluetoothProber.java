/*
 * Chooses and creates a Bluetooth adapter for a BtDeviceOption. It reads the module and target
 * name from the option's extra bundle, asks a ProbeTable for a matching adapter class, and creates
 * it by reflection through its public (BtDeviceOption) constructor. The default table registers
 * the BeiJia, Gmouse and YunZhuo adapter classes.
 */
package com.qx.wz.deviceadapter.bluetooth;

import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据配置查找对应的蓝牙设备适配器
 * <br />
 */


public class BluetoothProber {

    private static final String TAG = "BluetoothProber";

    /**
     * Bundle keys read here and by the adapters' constructors, so callers must put the module,
     * name and MAC under exactly these keys.
     */
    public static final String KEY_TARGET_MODULE = "MODULE";
    public static final String KEY_TARGET_NAME = "BTNAME";
    public static final String KEY_TARGET_MAC = "BTMAC";

    private final ProbeTable mProbeTable;

    public BluetoothProber(ProbeTable table) {
        mProbeTable = table;
    }

    public static BluetoothProber getDefaultProber() {
        return new BluetoothProber(getDefaultProbeTable());
    }

    /**
     * Builds a new default prober on every call and returns the first probed adapter. Because
     * findAllPorts always returns one entry, the result is null whenever no class matches.
     */
    public static BaseBtDeviceAdapter findBleAdapter(BtDeviceOption option) {
        if (option == null) return null;
        List<BaseBtDeviceAdapter> ports;
        BaseBtDeviceAdapter sPort = null;

        final BluetoothProber prober = BluetoothProber.getDefaultProber();
        ports = prober.findAllPorts(option);
        if (ports.size() > 0) {
            sPort = ports.get(0);
        }

        Log.w(TAG, "findBleAdapter sPort == "+sPort +" BtDeviceOption: "+option.toString());
        return sPort;
    }

    public static ProbeTable getDefaultProbeTable() {
        final ProbeTable probeTable = new ProbeTable();
        probeTable.addPorts(BeiJiaBtDeviceAdapter.class);
        probeTable.addPorts(GmouseBtDeviceAdapter.class);
        probeTable.addPorts(YunZhuoBtDeviceAdapter.class);

        return probeTable;
    }

    /**
     * The list always holds exactly one element, and that element may be null.
     */
    public List<BaseBtDeviceAdapter> findAllPorts(BtDeviceOption option) {
        final List<BaseBtDeviceAdapter> list = new ArrayList<BaseBtDeviceAdapter>();
        final BaseBtDeviceAdapter port = probePort(option);
        list.add(port);
        return list;
    }

    /**
     * Without an extra bundle both lookup keys stay empty strings. With a bundle, an absent key
     * makes getString return null instead.
     */
    public BaseBtDeviceAdapter probePort(BtDeviceOption option) {
        if (option == null) return null;
        String module = "";
        String targetName = "";
        Bundle extra = option.getExtra();
        if (extra != null) {
           module = extra.getString(KEY_TARGET_MODULE);
           targetName = extra.getString(KEY_TARGET_NAME);
        }
        final Class<? extends BaseBtDeviceAdapter> portDriver = mProbeTable.findPort(module, targetName);

        if (portDriver != null) {
            Log.w(TAG, "probePort portClass == "+portDriver.toString());
            // Each registered adapter class must declare a public constructor taking only a
            // BtDeviceOption. Otherwise getConstructor fails and the lookup surfaces as a
            // RuntimeException.
            final Class<?>[] types = { BtDeviceOption.class };
            final Constructor<? extends BaseBtDeviceAdapter> ctor;
            try {
                ctor = portDriver.getConstructor(types);
                try {
                    final Object[] args = { option };
                    // This creates a new object every time; it does not go through the adapters'
                    // getInstance singletons.
                    final BaseBtDeviceAdapter instance = ctor.newInstance(args);
                    if (instance != null) {
                        return instance;
                    }
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
