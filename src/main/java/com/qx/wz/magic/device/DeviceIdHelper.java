/*
 * Builds the SDK's storage paths from Config.ROOT_PATH and turns the "QXSDKAUTO" device id into a
 * real identifier. resolveDeviceId uses telephony identifiers when the SDK level and the
 * READ_PHONE_STATE permission allow it. Otherwise it falls back to readOrCreateDeviceId, which
 * returns the id kept in a .deviceid file or stores a new random UUID there.
 */
package com.qx.wz.magic.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qx.wz.common.config.Config;
import com.qx.wz.utils.FileUtil;
import com.qx.wz.utils.StringUtil;

import java.io.File;
import java.util.UUID;

import javax.crypto.IllegalBlockSizeException;

public final class DeviceIdHelper {
    public static final String rootPath = Config.ROOT_PATH;

    /**
     * Computed once when the class loads; resetMagicPath recomputes it from the current ROOT_PATH,
     * while rootPath and asdkLogPath keep the values they had at load time.
     */
    public static String magicPath = rootPath + File.separator + ".magic";
    public static final String asdkLogPath = magicPath + File.separator +"asdk_log";
    public static int count = 0;

    public static String resetMagicPath(){
        return  magicPath = Config.ROOT_PATH+ File.separator + ".magic";
    }

    // 传入 QXSDKAUTO 时自动获取设备标识，否则原样返回
    public static String resolveDeviceId(Context context, String inputDeviceId) {
        // Any input other than exactly "QXSDKAUTO", null included, is returned unchanged.
        String deviceId = inputDeviceId;
        if ("QXSDKAUTO".equals(inputDeviceId)) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // From 29 the telephony getters refuse ordinary apps, and a result other than 0
                    // (PERMISSION_GRANTED) means the permission is missing; either way the stored
                    // or generated id is used instead of the telephony getters.
                    if (Build.VERSION.SDK_INT >= 29 || context.checkSelfPermission("android.permission.READ_PHONE_STATE")!= 0) {
                        deviceId = readOrCreateDeviceId();
                    } else if (StringUtil.isNotBlank(telephonyManager.getImei())) {
                        // For SDK levels 26 to 28 with the permission granted, the IMEI is tried
                        // first, then the subscriber id, then the stored id.
                        deviceId = telephonyManager.getImei();
                    } else if (StringUtil.isNotBlank(telephonyManager.getSubscriberId())) {
                        deviceId = telephonyManager.getSubscriberId();
                    } else {
                        deviceId = readOrCreateDeviceId();
                    }
                } else if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                    deviceId = readOrCreateDeviceId();
                } else if (StringUtil.isNotBlank(telephonyManager.getDeviceId())) {
                    deviceId = telephonyManager.getDeviceId();
                } else if (StringUtil.isNotBlank(telephonyManager.getSubscriberId())) {
                    deviceId = telephonyManager.getSubscriberId();
                } else {
                    deviceId = readOrCreateDeviceId();
                }
            }else {
                // Without a telephony service the stored or generated id is used.
                deviceId = readOrCreateDeviceId();
            }
        }
        return deviceId;
    }

    // 读取本地保存的设备id，没有则生成随机id并保存
    private static String readOrCreateDeviceId() {
        String deviceId = null;
        try {
            deviceId = FileUtil.readString(Config.sLogFolder + "/" + ".deviceid");
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Blank or missing content leads to a new UUID, which is written back so later calls
        // return the same value for as long as the file exists.
        if (StringUtil.isBlank(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            if (StringUtil.isNotBlank(deviceId)) {
                FileUtil.writeString(Config.sLogFolder + "/" + ".deviceid", deviceId);
            }
        }
        return deviceId;
    }

}
