/*
 * Mutable holder pairing coordinates, an angle and a range with a fingerprint string.
 */
package com.milafen.android.common.blebase;

public class FingerInfo {
    public double x;
    public double y;
    public int angle;
    public int range;
    public String fingerprint;
}
