// Stands in for the SDK's shaded logger (com.orhanobut:logger API, not served): where a log line goes.
package com.qx.wz.logger;

/**
 * Unlike orhanobut's LogAdapter, this interface has no isLoggable filter method.
 */
public interface LogAdapter {
    void log(int priority, String tag, String message);
}
