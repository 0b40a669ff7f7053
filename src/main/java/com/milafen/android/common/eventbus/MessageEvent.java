package com.milafen.android.common.eventbus;

import com.milafen.android.common.util.PublicLib;

/**
 * Event posted on the bus; type selects the handler path, and time is stamped at creation in
 * milliseconds since the epoch.
 */
public class MessageEvent {

    public static final int TYPE_DEBUG = 1;

    public static final int TYPE_LOG_UPLOAD = 10;

    public static final int TYPE_NETWORK_FLOW = 11;

    private int type;

    private String message;

    private Object extra;

    private long time;

    public MessageEvent() {
        // Type 0 matches none of the TYPE_ constants below.
        this(0);
    }

    public MessageEvent(int type) {
        this(type, null);
    }

    public MessageEvent(int type, String message) {
        this(type, message, null);
    }

    public MessageEvent(int type, String message, Object extra) {
        this.type = type;
        this.message = message;
        this.extra = extra;
        this.time = System.currentTimeMillis();
    }

    /**
     * Unlike the other constructors, this one leaves time at 0 and type at 0.
     */
    public MessageEvent(Object extra) {
        this.extra = extra;
    }

    public MessageEvent(Object extra, String message) {
        this.extra = extra;
        this.message = message;
        this.time = System.currentTimeMillis();
    }

    /**
     * A null throwable leaves message null; otherwise its text, as built by PublicLib, becomes the
     * message.
     */
    public MessageEvent(Object extra, Throwable throwable) {
        this.extra = extra;
        if (throwable != null) {
            this.message = PublicLib.getThrowableMsg(throwable);
        }
        this.time = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Object getExtra() {
        return extra;
    }

    public long getTime() {
        return time;
    }

    /**
     * Clear all the fields of this {@link MessageEvent} object.
     */
    public void clear() {
        type = 0;
        message = null;
        extra = null;
        time = 0;
    }

    /**
     * Set type value to this the message event object and return this message event it self(@{code this}).
     *
     * @param type type value to be set
     * @return return this message event it self(@{code this}).
     */
    public MessageEvent setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Set message to this the message event object and return this message event it self(@{code this}).
     *
     * @param message message text value to be set
     * @return return this message event it self(@{code this}).
     */
    public MessageEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set extra object value to this the message event object and return this message event it self(@{code this}).
     *
     * @param extra extra object value to be set
     * @return return this message event it self(@{code this}).
     */
    public MessageEvent setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Set time value to this the message event object and return this message event it self(@{code this}).
     *
     * @param time time value to be set
     * @return return this message event it self(@{code this}).
     */
    public MessageEvent setTime(long time) {
        this.time = time;
        return this;
    }

}
