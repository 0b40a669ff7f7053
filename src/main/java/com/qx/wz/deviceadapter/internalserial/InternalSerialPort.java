/*
 * Keeps the serial path, a default and a real baud rate, and vendor and product strings through
 * paired setters and getters. Alongside these are open, close, and read and write calls that each
 * take a timeout. I/O failures from those calls surface as IOException, and events go to the
 * QxDeviceListener that is set.
 */
package com.qx.wz.deviceadapter.internalserial;

import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;

import java.io.IOException;

/**
 * A receiver on an internal UART (opened through the serial_port native library).
 */
public interface InternalSerialPort {

    void setDefaultBaudrate(int defaultBaudrate);

    int getDefaultBaudrate();

    void setRealBaudrate(int realBaudrate);

    int getRealBaudrate();

    void setSerialPath(String serialPath);

    String getSerialPath();

    void setVendor(String vendor);

    String getVendor();

    void setProduct(String product);

    String getProduct();

    void init(UsbDeviceOption usbDeviceOption);

    void open() throws IOException;

    void close() throws IOException;

    int read(byte[] dest, int timeOut) throws IOException;

    int write(byte[] src, int timeOut) throws IOException;

    void setListener(QxDeviceListener listener);

    boolean isSerialEnable();
}
