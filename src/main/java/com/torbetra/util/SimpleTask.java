/*
 * No-op BaseTaskListener: background work yields null, the UI step does nothing, and exceptions go
 * to L.e.
 */
package com.torbetra.util;

public class SimpleTask implements BaseTaskListener {
    @Override
    public Object onBGThread(Object... args) {
        return null;
    }

    @Override
    public void onUIThread(Object bgResult, Object... args) {
    }

    @Override
    public void onException(Exception e, Object... args) {
        L.e(e);
    }

}
