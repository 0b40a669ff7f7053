/*
 * Shared constants. The source codes are compared against the sourceType argument of the adapters'
 * parseRawData, and only SOURCE_HIGH_ACCURACY leads to NMEA parsing there. The rest are a device
 * type code, two marker strings, an exception code string and two action strings.
 */
package com.qx.wz.deviceadapter;

/**
 * 设备的一些常量
 */

public class DeviceConstant {

    //普通不能识别的设备，持有此值
    public static final int SOURCE_UNKNOWN = 0;
    //波段值设备
    public static final int SOURCE_RAW_DATA = 0x01;
    //高精度内置模组
    public static final int SOURCE_HIGH_ACCURACY = 0x02;
    //低功耗蓝牙设备
    public static final int SOURCE_BT_LE = 0x03;
    //经典蓝牙设备
    public static final int SOURCE_BT_CLASSIC = 0x04;

    /**
     * 设备的具体类型码
     */
    public static final int DEVICE_ID_CODE = -20000;

    /**
     * Ntrip校验结束标志字符串
     */
    public static final String NTRIP_END_FLAG = "NTRIP-END";
    /**
     * NMEA数据分割标志字符串
     */
    public static final String NMEA_END_FLAG = "NMEA-END";

    public static final String EXCEPTION_CODE = "20001";

    public static final String ACTION_USB_PERMISSION = "com.qx.wz.locations.usb.UsbReceiver.USB_PERMISSION";
    public static final String ACTION_USB_DEVICE_ATTACHED = "com.qx.wz.locations.ACTION_USB_DEVICE_ATTACHED";

}
