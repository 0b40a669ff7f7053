package com.milafen.android.common.eventbus;

import com.milafen.android.common.util.ObjectPool;
import com.milafen.android.common.util.PublicLib;

public class MessageEventFactory {

    /**
     * Events are reused through this pool, so a caller must not keep a reference after calling
     * release.
     */
    private static ObjectPool<MessageEvent> sPool = new ObjectPool<>();

    /**
     * Obtain an message event object from object pool by the specified type value, or
     * new a message event object when object pool is empty.
     *
     * @param type type value to be set to the message event object
     * @return an message event object from object pool, or new an message event object.
     */
    public static MessageEvent obtain(int type) {
        return obtain(type, null);
    }

    /**
     * Obtain an message event object from object pool by the specified type value and message,
     * or new a message event object when object pool is empty.
     *
     * @param type    type value to be set to the message event object
     * @param message message to be set to the message event object
     * @return an message event object from object pool, or new an message event object.
     */
    public static MessageEvent obtain(int type, String message) {
        return obtain(type, message, null, null);
    }

    /**
     * Obtain an message event object from object pool by the specified extra value,
     * or new a message event object when object pool is empty.
     *
     * @param extra extra to be set to the message event object
     * @return an message event object from object pool, or new an message event object.
     */
    public static MessageEvent obtain(Object extra) {
        // Extra-only events get type 0, so DebugLogData ignores them.
        return obtain(0, null, extra, null);
    }

    /**
     * Obtain an message event object from object pool by the specified extra value,
     * or new a message event object when object pool is empty.
     *
     * @param extra extra to be set to the message event object
     * @return an message event object from object pool, or new an message event object.
     */
    public static MessageEvent obtain(Object extra, String message) {
        return obtain(0, message, extra, null);
    }

    /**
     * Obtain an message event object from object pool by the specified extra value,
     * or new a message event object when object pool is empty.
     *
     * @param extra extra to be set to the message event object
     * @return an message event object from object pool, or new an message event object.
     */
    public static MessageEvent obtain(Object extra, Throwable throwable) {
        return obtain(0, null, extra, throwable);
    }

    /**
     * Obtain an message event object from object pool by the specified type, message,
     * extra or throwable(for details see throwable value will be converted to message
     * aways, if the throwable param not null), or new a message event object when object
     * pool is empty.
     *
     * @param type      type value to be set to the message event object
     * @param message   message to be set to the message event object
     * @param extra     extra to be set to the message event object
     * @param throwable throwable to be set to the message event object
     *
     * @return an message event object from object pool, or new an message event object.
     */
    private static MessageEvent obtain(int type, String message, Object extra, Throwable throwable) {
        // A pooled event may still hold old values; every field is overwritten below, so none
        // carry over.
        MessageEvent event = sPool.get(MessageEvent.class);
        // A non-null throwable always wins over the message argument.
        String msg = throwable != null ? PublicLib.getThrowableMsg(throwable) : message;
        event.setType(type)
                .setMessage(msg)
                .setExtra(extra)
                .setTime(System.currentTimeMillis());
        return event;
    }

    /**
     * Release the given message event to object pool.
     *
     * @param event message event to be added to object pool.
     */
    public static void release(MessageEvent event) {
        // Null is ignored so callers can release without checking.
        if (event == null) {
            return;
        }
        // Cleared before pooling so the pooled object holds no reference to the message or extra.
        event.clear();
        sPool.release(event);
    }

}
