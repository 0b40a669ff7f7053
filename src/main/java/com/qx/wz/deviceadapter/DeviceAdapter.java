/*
 * Contract that every receiver link implements. Events from the link go to the QxDeviceListener
 * given through setListener, and destroy ends its use.
 */
package com.qx.wz.deviceadapter;

import com.qx.wz.deviceadapter.option.DeviceOption;

/**
 * A link to a GNSS receiver (Bluetooth, USB serial, internal UART).
 */
public interface DeviceAdapter {

    void init();

    void connect();

    void connect(DeviceOption deviceOption);

    boolean isConnected();

    void disconnect();

    void setListener(QxDeviceListener listener);

    void writeData(byte[] srcData);

    void destroy();
}
