/*
 * Keeps the latest value of each named setting in a concurrent map, plus a list of registered
 * objects. update stores a value and then pushes it to every target. register pushes every stored
 * value to the newcomer, so a late registrant still catches up. Delivery scans each target's
 * public methods for a one-parameter @Config method whose attrName matches, and invokes it
 * reflectively. The singleton is built eagerly; init only stores the Option.
 */
package com.qx.wz.serverconfig;

import com.qx.wz.serverconfig.annotion.Config;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Store of server-pushed settings by name. Registered objects receive each setting through their
 * @Config(attrName) methods: the known value at once, later values on update.
 */
public class Configs {

    private static final Configs sInstance = new Configs();

    private final Map<String, Object> mValues = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<Object> mTargets = new CopyOnWriteArrayList<>();
    private volatile Option mOption;

    public static Configs getInstance() {
        return sInstance;
    }

    public static void init(Option option) {
        sInstance.mOption = option;
    }

    public void register(Object target) {
        // A null or already registered target is ignored, so a target never receives the same
        // update twice.
        if (target == null || mTargets.contains(target)) {
            return;
        }
        mTargets.add(target);
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            deliver(target, e.getKey(), e.getValue());
        }
    }

    public void unregister(Object target) {
        mTargets.remove(target);
    }

    /** Stores a setting and hands it to every registered method that takes it. */
    public void update(String attrName, Object value) {
        mValues.put(attrName, value);
        for (Object target : mTargets) {
            deliver(target, attrName, value);
        }
    }

    private static void deliver(Object target, String attrName, Object value) {
        // getMethods lists public methods only, inherited ones included, so a private or protected
        // annotated method is never called.
        for (Method m : target.getClass().getMethods()) {
            Config c = m.getAnnotation(Config.class);
            if (c != null && c.attrName().equals(attrName) && m.getParameterTypes().length == 1) {
                try {
                    m.invoke(target, value);
                } catch (Exception ignored) {
                    // a value of another type than the method takes is skipped
                }
            }
        }
    }
}
