/*
 * Caches the UTDevice id after its first non-null result; a null result is queried again next
 * call.
 */
package com.milafen.android.net;

import android.content.Context;

import com.ut.device.UTDevice;

public class UTDeviceIdProvider implements DeviceIdProvider {
    private String deviceId;

    @Override
    public String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = UTDevice.getUtdid(context);
        }
        return deviceId;
    }
}
