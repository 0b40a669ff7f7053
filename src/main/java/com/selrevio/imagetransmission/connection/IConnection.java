/*
 * Serial port contract extended with calls to start and stop connecting.
 */
package com.selrevio.imagetransmission.connection;

import com.selrevio.imagetransmission.driver.UsbSerialPort;

public interface IConnection extends UsbSerialPort {
    void startConnect();

    void stopConnect();
}
