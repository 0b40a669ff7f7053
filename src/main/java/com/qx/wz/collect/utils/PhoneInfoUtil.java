/*
 * Reads device and SIM identifiers through Android telephony: IMEI, MEID, IMSI, ICCID, line
 * number, subscription ID, CPU ABI and SDK level. Per-slot getters take slot index 0 or 1 and
 * choose the TelephonyManager call the running SDK level offers. Slots are resolved through
 * SubscriptionManager, and getImsi first maps the slot to a subscription ID with getSubId.
 * Failures, including missing permissions, are logged and returned as null, or as -1 from
 * getSubId. getDeviceId walks a chain of sources that ends in a random UUID kept in a file under
 * CollectConfig.FOLDER.
 */
package com.qx.wz.collect.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.CollectConfig;
import com.qx.wz.utils.FileUtil;
import com.qx.wz.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

import javax.crypto.IllegalBlockSizeException;

public class PhoneInfoUtil {

    private final static String TAG = " [PhoneInfoUtil] ";

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        return getImei(context, 0);
    }

    public static String getImei2(Context context) {
        return getImei(context, 1);
    }

    /**
     * Only SDK 26 and above reach getMeid; older devices and any exception give null.
     */
    public static String getMeid(Context context) {
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager != null && Build.VERSION.SDK_INT >= 26) {
                String meid = telephonyManager.getMeid();
                BLog.d(TAG, "meid:" + meid);
                return meid;
            }
        } catch (Exception e) {
            BLog.d(TAG, "getMeid:" + e.toString());
        }
        return null;
    }

    /**
     * Returns the build's device name; the context is not used.
     */
    public static String getPhoneType(Context context) {
        return Build.DEVICE;
    }

    /**
     * Goes through getLineNumber, so the result can be the SIM's ICCID rather than a phone number.
     */
    public static String getMsisdn1(Context context) {
        return getLine1Number(context);
    }

    public static String getMsisdn2(Context context) {
        return getLine2Number(context);
    }

    /**
     * On SDK 26+ it calls getImei, and on SDK 23 to 25 getDeviceId with a slot. Below 23 only slot
     * 0 is readable, so getImei2 returns null there. A null context or missing permission throws
     * inside the try and also yields null.
     */
    @SuppressLint("MissingPermission")
    private static String getImei(Context context, int i) {
        String s = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                if (i == 0) {
                    s = telephonyManager.getImei();
                } else {
                    s = telephonyManager.getImei(i);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (i == 0) {
                        s = telephonyManager.getDeviceId();
                    } else {
                        s = telephonyManager.getDeviceId(i);
                    }
                } else {
                    if (i == 0) {
                        s = telephonyManager.getDeviceId();
                    }
                }
            }
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
        }
        return s;
    }

    /**
     * On SDK 21+ it takes the first SUPPORTED_ABIS entry, the device's preferred ABI; older
     * devices or an empty array fall back to CPU_ABI.
     */
    public static String getCpuAbi() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
                if (SUPPORTED_ABIS.length > 0) {
                    return SUPPORTED_ABIS[0];
                }
            }
            return Build.CPU_ABI;
        } catch (Exception e) {
            BLog.e(TAG, "getCpu:" + e.toString());
        }
        return null;
    }

    public static String getLine1Number(Context context) {
        return getLineNumber(context, 0);
    }

    public static String getLine2Number(Context context) {
        return getLineNumber(context, 1);
    }

    /**
     * Slot 0 returns getLine1Number when it is non-empty. Otherwise, and always for slot 1, it
     * returns the ICCID of that slot's active SIM, which is null for an empty slot.
     */
    @SuppressLint("MissingPermission")
    private static String getLineNumber(Context context, int i) {
        try {
            if (i == 0) {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                if (telephonyManager == null) {
                    return null;
                }
                String phone = telephonyManager.getLine1Number();
                BLog.d(TAG, "phone:" + phone);
                if (!TextUtils.isEmpty(phone)) {
                    return phone;
                }
            }
            return getIccid(context, i);
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
        }
        return null;
    }

    public static String getImsi(Context context) {
        return getImsi(context, 0);
    }

    public static String getImsi2(Context context) {
        return getImsi(context, 1);
    }

    /**
     * Invokes getSubscriberId(int) by reflection, passing the slot's subscription ID, not the slot
     * index. A slot without an active subscription gives -1, and the method returns null before
     * invoking.
     */
    @SuppressLint("MissingPermission")
    private static String getImsi(Context context, int i) {
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager == null) {
                return null;
            }
            int subId = getSubId(context, i);
            if (subId < 0) {
                return null;
            }
            Method method = telephonyManager.getClass().getMethod("getSubscriberId", int.class);
            return String.valueOf(method.invoke(telephonyManager, subId));
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Takes the first non-blank source. On SDK 26+ without READ_PHONE_STATE it goes straight to
     * the file ID; with the permission it tries the IMEI, then the subscriber ID, then the file.
     * Below 26 it tries getDeviceId, then the subscriber ID, then the file. A null
     * TelephonyManager or any exception, including one from a null context, also ends at the file
     * ID.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return getDeviceIdFromFile();
                    } else if (StringUtil.isNotBlank(tm.getImei())) {
                        deviceId = tm.getImei();
                    } else if (StringUtil.isNotBlank(tm.getSubscriberId())) {
                        deviceId = tm.getSubscriberId();
                    } else {
                        deviceId = getDeviceIdFromFile();
                    }
                } else {
                    if (StringUtil.isNotBlank(tm.getDeviceId())) {
                        deviceId = tm.getDeviceId();
                    } else if (StringUtil.isNotBlank(tm.getSubscriberId())) {
                        deviceId = tm.getSubscriberId();
                    } else {
                        deviceId = getDeviceIdFromFile();
                    }
                }
            } else {
                deviceId = getDeviceIdFromFile();
            }
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
            deviceId = getDeviceIdFromFile();
        }
        return deviceId;
    }

    /**
     * Returns null when CollectConfig.FOLDER is empty, before touching any file.
     */
    private static String getDeviceIdFromFile() {
        String deviceId = null;
        try {
            if (TextUtils.isEmpty(CollectConfig.FOLDER)) {
                return null;
            }
            deviceId = FileUtil.readString(CollectConfig.FOLDER + "/.deviceid");
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // A blank file, or a read that threw IllegalBlockSizeException, leads to a fresh UUID
        // written to FOLDER/.deviceid. For example, the first run creates the file, and later
        // calls read back that same string while the file survives.
        if (StringUtil.isBlank(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            if (StringUtil.isNotBlank(deviceId))
                FileUtil.writeString(CollectConfig.FOLDER + "/.deviceid", deviceId);
        }
        return deviceId;
    }

    /**
     * Picks 10 characters with nextInt(62), which covers every index 0 to 61 of the 62-character
     * alphabet, then appends the current time in milliseconds.
     */
    private static String getRamdomString() {
        String string = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            int number = random.nextInt(62);
            sb.append(string.charAt(number));
        }

        sb.append(System.currentTimeMillis());//添加时间戳
        return sb.toString();
    }

    public static int getOs() {
        return Build.VERSION.SDK_INT;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) return null;

        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A failed lookup is logged and gives null, which getIccid and getSubId treat the same as
     * having no SIM.
     */
    public static SubscriptionManager getSubscriptionManager(Context context) {
        if (context == null) return null;
        try {
            return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        } catch (Exception e) {
            BLog.e(TAG, "getSubscriptionManager:" + e.toString());
        }
        return null;
    }

    /**
     * The debug log prints both the line number and the ICCID of the slot's subscription.
     */
    public static String getIccid(Context context, int i) {
        try {
            SubscriptionManager subscriptionManager = getSubscriptionManager(context);
            if (subscriptionManager == null) return null;
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
            if (subscriptionInfo != null) {
                BLog.d(TAG, "index = " + i + " and number  = " + subscriptionInfo.getNumber() + " and iccid = " + subscriptionInfo.getIccId() + " and tostring = " + subscriptionInfo.toString());
                return subscriptionInfo.getIccId();
            } else {
                BLog.d(TAG, "index = " + i + " subscriptionInfo null");
            }
        } catch (Exception e) {
            BLog.e(TAG, "getIccid:" + e.toString());
        }
        return null;
    }

    /**
     * Returns -1 when the slot has no active subscription, the manager is missing or a call fails;
     * getImsi treats any negative value as no SIM.
     */
    public static int getSubId(Context context, int i) {
        try {
            SubscriptionManager subscriptionManager = getSubscriptionManager(context);
            if (subscriptionManager == null) return -1;
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
            if (subscriptionInfo != null) {
                int subId = subscriptionInfo.getSubscriptionId();
                BLog.d(TAG, "subId = " + subId);
                return subId;
            } else {
                BLog.d(TAG, "index = " + i + " subscriptionInfo null");
            }
        } catch (Exception e) {
            BLog.e(TAG, "getSubId:" + e.toString());
        }
        return -1;
    }
}
