package com.selrevio.imagetransmission.driver;

/**
 * The driver that owns a serial port (usb-serial-for-android's UsbSerialDriver under this
 * library's name); nothing here asks it for more than its identity.
 */
public interface ISerialDriver {
}
