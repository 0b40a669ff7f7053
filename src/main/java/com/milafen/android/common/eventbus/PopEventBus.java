/*
 * Provides one shared event bus whose first creation also registers the DebugLogData buffer as a
 * subscriber, so debug events posted here reach that buffer. The debug helpers join a message and
 * a stack trace into one TYPE_DEBUG event, post it, then also write to Ulog.
 */
package com.milafen.android.common.eventbus;

import android.text.TextUtils;

import com.milafen.android.common.util.Ulog;
import com.qx.wz.external.eventbus.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PopEventBus extends EventBus {

    private static final String TAG = "PopEventBus";

    private static PopEventBus defaultInstance;

    public static PopEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (PopEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new PopEventBus();
                    defaultInstance.register(DebugLogData.getDefault());
                }
            }
        }
        return defaultInstance;
    }

    private PopEventBus() {
    }

    public static void debug(String message) {
        debug(message, null);
    }

    public static void debug(Throwable throwable) {
        debug(null, throwable);
    }

    /**
     * With an empty message and no throwable the posted text is empty, which DebugLogData ignores;
     * Ulog receives only the message, as info without a throwable and as error with one.
     */
    public static void debug(String message, Throwable throwable) {
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(message)) {
            sb.append(message).append("\n");
        }
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(stringWriter);
            throwable.printStackTrace(pw);
            sb.append(stringWriter.toString());
        }
        getDefault().post(new MessageEvent(MessageEvent.TYPE_DEBUG, sb.toString()));
        if (throwable == null) {
            Ulog.i(TAG, message);
        } else {
            Ulog.e(TAG, message, throwable);
        }
    }

}
