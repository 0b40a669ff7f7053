/*
 * Empty IConnectDevice implementation that declares no members of its own.
 */
package com.selrevio.imagetransmission.connection.aoa;

import com.selrevio.imagetransmission.connection.IConnectDevice;

public class AoaDevice implements IConnectDevice {
}
