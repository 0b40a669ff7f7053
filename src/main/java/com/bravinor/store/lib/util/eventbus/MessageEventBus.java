/*
 * Carries a fixed message and object plus a mutable map of extras. The putExtra overloads box each
 * value into the map and return this so calls chain after construction; the getters read it back
 * and return the default or null when the key is absent or holds an unsuitable type.
 */
package com.bravinor.store.lib.util.eventbus;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The event posted on EventBus between pages: a message (one of the MessageEventBusType keys), an optional
 * object and extras keyed like an Intent's.
 */
public class MessageEventBus {

    private final String message;
    private final Object object;
    /**
     * A second put on the same key replaces the value; the map is not synchronized, so finish
     * filling an event before handing it to another thread.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public MessageEventBus(String message) {
        this(message, null);
    }

    public MessageEventBus(String message, Object object) {
        this.message = message;
        this.object = object;
    }

    public String getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }

    public MessageEventBus putExtra(String key, int value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, long value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, float value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, double value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, boolean value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, Parcelable value) {
        extras.put(key, value);
        return this;
    }

    public MessageEventBus putExtra(String key, Serializable value) {
        extras.put(key, value);
        return this;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through the event.
     */
    public MessageEventBus putStringArrayListExtra(String key, ArrayList<String> value) {
        extras.put(key, value);
        return this;
    }

    public int getIntExtra(String key, int defaultValue) {
        Object v = extras.get(key);
        // Any Number is converted: a stored long 5000000000 reads back as 705032704, its low 32
        // bits, and a stored 2.9 reads back as 2.
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long getLongExtra(String key, long defaultValue) {
        Object v = extras.get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public float getFloatExtra(String key, float defaultValue) {
        Object v = extras.get(key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }

    public double getDoubleExtra(String key, double defaultValue) {
        Object v = extras.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        Object v = extras.get(key);
        // Only a stored Boolean counts; the string "true" or the number 1 returns the default.
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public String getStringExtra(String key) {
        Object v = extras.get(key);
        return v instanceof String ? (String) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelableExtra(String key) {
        Object v = extras.get(key);
        // The cast to T is unchecked, so a wrong T is not caught here and fails as
        // ClassCastException where the caller uses the result.
        return v instanceof Parcelable ? (T) v : null;
    }

    public Serializable getSerializableExtra(String key) {
        Object v = extras.get(key);
        // Strings, boxed numbers and Booleans are all Serializable, so this also returns values
        // stored through the other putters.
        return v instanceof Serializable ? (Serializable) v : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object v = extras.get(key);
        // Matches any ArrayList: a list of other elements stored through putExtra(Serializable)
        // comes back typed as ArrayList<String> and fails only when an element is read as a
        // String.
        return v instanceof ArrayList ? (ArrayList<String>) v : null;
    }
}
