// Stands in for the SDK's shaded EventBus: hands on to org.greenrobot.eventbus, one relay per subscriber.
package com.qx.wz.external.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus extends org.greenrobot.eventbus.EventBus {

    private final Map<Object, Relay> mRelays = new ConcurrentHashMap<>();

    @Override
    public void register(Object subscriber) {
        Relay relay = new Relay(subscriber);
        // A subscriber that is already registered is skipped silently here, where greenrobot's
        // EventBus throws an EventBusException.
        if (mRelays.putIfAbsent(subscriber, relay) == null) {
            super.register(relay);
        }
    }

    @Override
    public void unregister(Object subscriber) {
        Relay relay = mRelays.remove(subscriber);
        if (relay != null) {
            super.unregister(relay);
        }
    }

    /** Receives every event from greenrobot and calls the subscriber's @Subscribe methods that take it. */
    public static class Relay {
        private final Object mTarget;
        private final List<Method> mMethods = new ArrayList<>();

        Relay(Object target) {
            mTarget = target;
            for (Method m : target.getClass().getMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                    mMethods.add(m);
                }
            }
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(Object event) throws Exception {
            for (Method m : mMethods) {
                if (m.getParameterTypes()[0].isInstance(event)) {
                    m.invoke(mTarget, event);
                }
            }
        }
    }
}
