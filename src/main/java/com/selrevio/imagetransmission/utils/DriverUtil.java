/*
 * Checks attached USB handles: any accessory is accepted, and a device counts only when its vendor
 * id matches the constant.
 */
package com.selrevio.imagetransmission.utils;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;

/**
 * Tells which attached USB handles belong to the image-transmission ground unit.
 */
public class DriverUtil {
    /** STMicroelectronics USB vendor id, used by the ground unit's STM32 virtual COM port. */
    private static final int STM32_VENDOR_ID = 0x0483;

    /**
     * Accepts every non-null accessory without looking at any of its fields.
     */
    public static boolean isAcceptedDevice(UsbAccessory accessory) {
        return accessory != null;
    }

    /**
     * A null device is rejected before its vendor id is read.
     */
    public static boolean isStm32Device(UsbDevice device) {
        return device != null && device.getVendorId() == STM32_VENDOR_ID;
    }
}
