/*
 * Static mapping only: an existing QxException is returned as the same object, keeping its code.
 */
package com.qx.wz.biznet.internal;

import com.qx.wz.biznet.exception.QxException;

/**
 * Turns any failure of a request into a QxException (code -1 unless it already is one).
 */
public final class ErrorHandler {

    public static QxException createQxException(Exception e) {
        if (e instanceof QxException) {
            return (QxException) e;
        }
        // A null message becomes the text "null" through String.valueOf, e.g. new IOException()
        // gives QxException(-1, "null").
        return new QxException(-1, e == null ? "unknown error" : String.valueOf(e.getMessage()));
    }
}
