/*
 * Shared integer constants: minus one, zero and one.
 */
package com.qx.wz.utils;

public class CommonVal {
    public static final int DEFAULT = -1;
    public static final int ZERO = 0;
    public static final int BITDEFAULT = 1;
}
