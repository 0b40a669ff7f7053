// Stands in for the SDK's shaded usb-serial-for-android (JitPack only, not served): CDC-ACM ports only.
package com.qx.wz.deviceadapter.usb.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
