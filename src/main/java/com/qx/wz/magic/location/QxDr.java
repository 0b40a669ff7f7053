package com.qx.wz.magic.location;

/**
 * Dead-reckoning service of the location SDK; the native engine does the work, so the Java side
 * holds nothing.
 */
public class QxDr {
}
