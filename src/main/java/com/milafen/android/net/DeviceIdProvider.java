/*
 * Supplies a device identifier string for a given Android Context.
 */
package com.milafen.android.net;

import android.content.Context;

public interface DeviceIdProvider {
    public String getDeviceId(Context context);
}
