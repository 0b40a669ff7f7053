/*
 * Holds process-wide static settings for the SDK: boot timestamp, log folders, debug flag, SDK
 * type, a result code and message, and the storage root chosen by sIsQxGlp. The class cannot be
 * instantiated.
 */
package com.qx.wz.common.config;

import android.os.Environment;

import com.qx.wz.common.code.SdkType;

/**
 * wz业务配置项类
 */
public class Config {

    //程序启动时的时间戳
    public static long sBootTime = System.currentTimeMillis();

    public static String sLogFolder;

    public static String sJavaLogFolder;//java日志

    public static boolean sIsDebug = false;

    public static SdkType sCurrentSdkType = SdkType.ANDROID_MAGIC_SDK;

    //用来控制data目录切换外置存储和内置存储
    public static boolean sIsQxGlp = true;

    /**
     * Computed once when the class loads, from sIsQxGlp's initial value, so changing the flag
     * later also needs a call to setRootPath.
     */
    public static String ROOT_PATH = sIsQxGlp ? android.os.Environment.getDataDirectory().getPath() :
            Environment.getExternalStorageDirectory().getAbsolutePath();

    public static long RESULTCODE = -1;

    public static String RESULT_MESSAGE = "";

    private Config() {
        throw new IllegalStateException("No instance!");
    }

    public static void setRootPath() {
        ROOT_PATH = sIsQxGlp ? android.os.Environment.getDataDirectory().getPath() :
                Environment.getExternalStorageDirectory().getAbsolutePath();
    }


}
