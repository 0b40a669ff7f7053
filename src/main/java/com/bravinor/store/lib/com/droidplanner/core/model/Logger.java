/*
 * Defines a log sink with verbose, debug, info, warning and error levels. Warnings and errors can
 * take a message, an exception, or both, each with a log tag.
 */
package com.bravinor.store.lib.com.droidplanner.core.model;

/**
 * Log sink a connection writes to.
 */
public interface Logger {
    void logVerbose(String logTag, String verbose);

    void logDebug(String logTag, String debug);

    void logInfo(String logTag, String info);

    void logWarning(String logTag, String warning);

    void logWarning(String logTag, Exception exception);

    void logWarning(String logTag, String warning, Exception exception);

    void logErr(String logTag, String err);

    void logErr(String logTag, Exception exception);

    void logErr(String logTag, String err, Exception exception);
}
