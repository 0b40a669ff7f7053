/*
 * A single method, so a lambda can implement it.
 */
package com.torbetra.bluetooth;

/**
 * Receives the receiver's battery percentage and voltage on each power check.
 */
public interface IPowerCheck {
    void onPowerUpdate(int powerRate, double voltage);
}
