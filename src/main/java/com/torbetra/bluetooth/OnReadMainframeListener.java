/*
 * blSuccess is false when the read failed; one method, usable as a lambda.
 */
package com.torbetra.bluetooth;

/**
 * Told when a read of the receiver's main settings has finished.
 */
public interface OnReadMainframeListener {
    void OnReadMainframe(boolean blSuccess);
}
