/*
 * Reports the host device's model name from Build, turning null into an empty string.
 */
package com.torbetra.util;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the host device.
 */
public class SystemUtil {

    public static String getModel(Context context) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
