/*
 * Lifecycle callbacks a transport manager receives for attach, detach and release.
 */
package com.selrevio.imagetransmission.connection;

public interface IConnectionManager<T> {
    void onDeviceAttached(T t);

    void onDeviceDetached(T t);

    void release();
}
