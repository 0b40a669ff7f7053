/*
 * Gates cloud log writes behind a volatile switch and forwards them to CloudLogManager, turning
 * exceptions into stack-trace text and objects into JSON. The switch starts false, so
 * setNeedCloudLog(true) must come before init; otherwise init and every save call do nothing. The
 * saveOnlyOne family first checks a shared 100-entry LruCache, so a key is stored once until it is
 * evicted or close clears the cache.
 */
package com.qx.wz.bizutils;

import android.util.LruCache;

import com.qx.wz.cloudlog.CloudLogManager;
import com.qx.wz.cloudlog.InitParams;
import com.qx.wz.common.config.Config;
import com.qx.wz.gson.Gson;
import com.qx.wz.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CloudLogUtil {

    // 缓存默认数量
    public static final int MAX = 100;
    // LruCache，缓存最大为100
    public static LruCache<String, Byte> sLruCache = new LruCache<>(MAX);

    private static Gson mGson = new Gson();
    private volatile static boolean isNeedCloudLog = false;

    public static void setNeedCloudLog(boolean needCloudLog) {
        isNeedCloudLog = needCloudLog;
    }

    /**
     * 初始化
     */
    public static void init(InitParams params) {
        if ((params != null) && isNeedCloudLog) {
            // Config.RESULTCODE is set to -1 before the manager is initialised and uploading
            // starts.
            Config.RESULTCODE = -1L;
            CloudLogManager.getInstance().init(params);
            CloudLogManager.getInstance().startUpload();
        }
    }

    public static void close() {
        if (!isNeedCloudLog) {
            return;
        }
        // Clearing the cache means keys already stored by saveOnlyOne can be stored again after a
        // later init.
        sLruCache.evictAll();
        CloudLogManager.getInstance().close();
    }


    /**
     * 必然存储
     */
    public static void saveAlways(String tag, String msg) {
        // Blank tags are dropped here, so every String-message path, including those through
        // saveOnlyOne, rejects them.
        if (isNeedCloudLog && StringUtil.isNotBlank(tag)) {
            CloudLogManager.getInstance().insertCloudLog(tag, msg);
        }
    }

    public static void saveAlways(String tag, int code) {
        if (isNeedCloudLog) {
            // This overload skips the blank check, so a null tag becomes the text "null".
            CloudLogManager.getInstance().insertCloudLog(String.valueOf(tag), String.valueOf(code));
        }
    }

    public static void saveAlwaysException(String tag, Throwable t) {
        if (isNeedCloudLog) {
            // A null Throwable is stored as the literal text "Exception".
            String msg = t == null ? "Exception" : getStackTraceString(t);
            saveAlways(tag, msg);
        }
    }

    public static <T> void saveAlwaysObject(String tag, T t) {
        if (isNeedCloudLog) {
            // A null object passes a null message on to saveAlways.
            String json = t == null ? null : mGson.toJson(t);
            saveAlways(tag, json);
        }
    }

    /**
     * 只存一次
     */
    public static void saveOnlyOne(String key, String msg) {
        if (isNeedCloudLog && isCanSave(key)) {
            saveAlways(key, msg);
        }
    }

    public static void saveOnlyOne(String key, int code) {
        if (isNeedCloudLog && isCanSave(key)) {
            saveAlways(key, code);
        }
    }

    public static void saveOnlyOneException(String key, Throwable t) {
        if (isNeedCloudLog && isCanSave(key)) {
            String msg = t == null ? "Exception" : getStackTraceString(t);
            saveAlways(key, msg);
        }
    }

    public static <T> void saveOnlyOneObject(String key, T t) {
        if (isNeedCloudLog && isCanSave(key)) {
            String json = t == null ? null : mGson.toJson(t);
            saveAlways(key, json);
        }
    }

    /**
     * 是否可以存储
     * ----缓存默认100
     * 1.字符串为空
     * 2.存在，不可存储
     * 3.不存在，可存储
     *
     * @param key key
     * @return 是否可以存储
     */
    private static boolean isCanSave(String key) {
        // A blank key is refused without touching the cache. An unseen key is marked and accepted,
        // so a second call with the same key returns false while it stays cached.
        if (StringUtil.isNotBlank(key) && sLruCache.get(key) == null) {
            sLruCache.put(key, (byte) 1);
            return true;
        }
        return false;
    }


    public static String getStackTraceString(Throwable t) {
        // If printing the trace throws, for example on a null Throwable, the exception is caught
        // and the empty string is returned.
        String msg = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            msg = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
