/*
 * Process-wide Bluetooth state kept in public static fields: a connection flag, a working mode,
 * connected addresses, two type lookup maps and a server/client role. Callers read and write these
 * shared values directly, because no method wraps them.
 */
package com.bravinor.store.lib.util;

import java.util.HashMap;

/**
 * 存放蓝牙公共变量的工具类
 */

public class BluetoothMsg {

    /**
     * 0：没有连接设备
     * 1：有设备连接
     */
    public static int BLE_STATE = 1;

    /**
     * BLE的工作模式
     */
    public static boolean BLE_Service = false;

    /**
     * 连接设备的蓝牙地址
     */
    public static String address = null;

    /**
     * 连接设备类型
     */
    public static HashMap<String, Integer> deviceType = new HashMap<>();

    public static HashMap<Integer, Integer> indexType = new HashMap<>();
    public static String BlueToothAddress = null;
    public static String lastblueToothAddress = null;
    public static enum ServerOrCilent {
        NONE,
        SERVICE,
        CILENT
    }

    public static ServerOrCilent serviceOrCilent = ServerOrCilent.NONE;
    public static boolean isOpen = false;


}
