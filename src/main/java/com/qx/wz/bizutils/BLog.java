/*
 * Formats log lines and passes them to Logger at error, warning, debug or info level, and can
 * register a CSV disk adapter on Logger. Most methods build "#<label>,<current millis>,<a>,<b>".
 * The e, w and d methods use the fixed label DEBUG, while the three-argument e overloads put the
 * caller's tag in the label slot. i writes only "tag,message", and the Throwable overload passes
 * its arguments through unchanged.
 */
package com.qx.wz.bizutils;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.logger.CsvFormatStrategy;
import com.qx.wz.logger.DiskLogAdapter;
import com.qx.wz.logger.Logger;

/**
 * 日志类
 */
public final class BLog {

    private static final String PREFIX = "#";

    private static final String DEBUG = "DEBUG";

    /**
     * Throwing here, rather than leaving the constructor empty, also blocks reflective
     * construction, so the class can only be used through its static methods.
     */
    private BLog() {
        throw new IllegalStateException("No instance!");
    }


    /**
     * 日志打印，error级别
     *
     * @param tag 类名字
     * @param msg 信息
     */
    public static void e(String tag, String msg) {
        // For tag "Net", msg "timeout" and a clock of 12345 ms, the line is
        // "#DEBUG,12345,Net,timeout".
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), tag, msg));
    }

    /**
     * 日志打印，error级别
     *
     * @param result 错误码
     * @param msg    信息
     */
    public static void e(int result, String msg) {
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), result, msg));
    }

    /**
     * 日志打印，error级别
     *
     * @param tag    类名
     * @param result 枚举
     */
    public static void e(String tag, QxSdkStatus result) {
        // result must not be null, because toString() is called on it directly and would throw
        // NullPointerException.
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), tag, result.toString()));
    }


    /**
     * 日志打印，error级别
     *
     * @param tag    类名
     * @param msg    信息
     * @param result 信息
     */
    public static void e(String tag, String msg, String result) {
        // Here tag replaces DEBUG, so ("Gps", "fix", "lost") at 12345 ms gives
        // "#Gps,12345,fix,lost".
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, tag, System.currentTimeMillis(), msg, result));
    }

    public static void e(String tag, int result, String msg) {
        Logger.e(String.format("%s%s,%s,%s,%s", PREFIX, tag, System.currentTimeMillis(), result, msg));
    }

    public static void e(Throwable t, String message, Object... args) {
        Logger.e(t, message, args);
    }

    public static void w(String tag, String message) {
        Logger.w(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), tag, message));
    }

    public static void d(String tag, String message) {
        Logger.d(String.format("%s%s,%s,%s,%s", PREFIX, DEBUG, System.currentTimeMillis(), tag, message));
    }

    public static void i(String tag, String message) {
        // Unlike the other levels, no "#" prefix and no timestamp are added.
        Logger.i(String.format("%s,%s", tag, message));
    }

    /**
     * Builds a CsvFormatStrategy with the given folder and tag, then registers a DiskLogAdapter
     * wrapping it through Logger.addLogAdapter.
     */
    public static void setAdapterTagAndLogPath(String tag, String path) {
        Logger.addLogAdapter(new DiskLogAdapter(CsvFormatStrategy.newBuilder()
                .folder(path).tag(tag).build()));

    }
}
