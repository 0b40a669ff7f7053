/*
 * Empty marker interface that declares no methods.
 */
package com.selrevio.imagetransmission.connection;

public interface IConnectDevice {
}
