package com.milafen.android.common.util;

/**
 * Log switch of the milafen packages; the same as the SDK's internal Ulog.
 */
public class Ulog extends com.qx.wz.util.internal.Ulog {
}
