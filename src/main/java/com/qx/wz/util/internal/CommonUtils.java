package com.qx.wz.util.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.qx.wz.util.WzUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 通用工具类，包括MD5，GPS/AGPS判断 等
 */
public class CommonUtils {

    /**
     * Tag used for every Ulog call in this class; output appears only when Ulog.isDebug is set.
     */
    private static String TAG = "CommonUtils";
    /**
     * 唯一标识，首次生成后复用
     */
    private static long TRACKID = 0;

    /**
     * 把对象字符串转换为MD5
     *
     * @param text 输入字符串
     * @return MD5字符串
     */
    public static String md5(String text) {
        MessageDigest digest;
        // Uses the platform default charset, so non-ASCII input may hash differently on devices
        // with another default.
        byte[] b = text.getBytes();
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Thrown as an Error rather than a checked exception, so callers never have to handle
            // a missing MD5 provider.
            throw new Error("No MD5 support in this VM.");
        }
        byte[] hash = digest.digest(b);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; ++i) {
            // Negative bytes widen to an int with sign bits, e.g. (byte)0xAB gives "ffffffab"; the
            // last two characters are kept below.
            String byteString = Integer.toHexString(hash[i]);
            // Single-digit values such as 0x0A come out as "a" and need a leading zero so every
            // byte is two hex chars.
            if (byteString.length() == 1) {
                hex.append('0');
                hex.append(byteString.charAt(byteString.length() - 1));
            } else
                hex.append(byteString.substring(byteString.length() - 2));
        }
        // Always 32 lowercase hex characters for the 16-byte digest.
        return hex.toString();
    }

    /**
     * 校验区间并消耗一次随机数，不返回结果
     *
     * @param Start 最小值
     * @param End   最大值
     * @param rand  代入Random
     */
    public static void showRandomInteger(int Start, int End, Random rand) {
        if (Start > End) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // The draw is discarded; it only advances the Random sequence so later draws match callers
        // that expect one value consumed.
        rand.nextDouble();
    }

    /**
     * 输出随机方法-随机数值 含有double类型
     *
     * @param Start 最小值
     * @param End   最大值
     * @param rand  代入Random
     * @return Start 到 End 之间的随机数
     */
    public static double showRandomNumber(double Start, double End, Random rand) {
        if (Start > End) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // Scales [0,1) onto [Start,End), e.g. Start 2, End 6, draw 0.25 gives 3.0; End itself is
        // never returned.
        return ((End - Start) * rand.nextDouble()) + Start;
    }


    /**
     * 开启数据连接和WIFI
     *
     * @param mContext 上下文
     */
    public static void setNetworkEnable(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);

        // Any failure is only logged, so the caller gets no signal whether Wi-Fi or mobile data
        // was actually enabled.
        try {
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Class ownerClass = ConnectivityManager.class;
            Class[] argsClass = {boolean.class};

            // 通过反射调用隐藏接口开启移动数据
            Method method = ownerClass.getDeclaredMethod("setMobileDataEnabled", argsClass);
            method.setAccessible(true);
            method.invoke(connectivityManager, true);
        } catch (NoSuchMethodException e) {
            Ulog.w(TAG, WzUtils.getExceptionMsg(e));
        } catch (InvocationTargetException e) {
            Ulog.w(TAG, WzUtils.getExceptionMsg(e));
        } catch (IllegalAccessException e) {
            Ulog.w(TAG, WzUtils.getExceptionMsg(e));
        } catch (Exception e) {
            Ulog.e(TAG, WzUtils.getExceptionMsg(e));
        }
    }

    public static long generateTrackId() {
        // Built only on the first call; the id is the time in milliseconds with a 0-99 number on
        // each side, e.g. 7 + 1500000000000 + 42 gives 7150000000000042.
        if (TRACKID <= 0) {
            long time = System.currentTimeMillis();
            Random rand = new Random();
            int start = rand.nextInt(100);
            int end = rand.nextInt(100);
            String time2string = "" + start + time + end;
            // Fits in a long: at most 2 + 13 + 2 = 17 digits while the time stays 13 digits.
            TRACKID = Long.parseLong(time2string);
        }
        return TRACKID;
    }

    public static final void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        // The broadcast targets the system settings widget provider; whether it toggles GPS
        // depends on that provider on the device.
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static final boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Unlike the getters below, this does not check for a null LocationManager.
        boolean isValid = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isValid;
    }

    /**
     * Reports the network location provider, not GPS.
     */
    public static final boolean isAGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isValid = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isValid;
    }

    /**
     * Returns null when the network provider is off; otherwise whatever last fix the system holds,
     * which may also be null.
     */
    public static final Location getAGPSLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (isAGPSEnabled(context) && locationManager != null) {
            Location location = null;
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        }
        return null;
    }

    /**
     * Returns null when GPS is off; otherwise the last cached GPS fix, which may also be null.
     */
    public static final Location getGPSLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (isGpsEnabled(context) && locationManager != null) {
            Location location = null;
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location;
        }
        return null;
    }
}
