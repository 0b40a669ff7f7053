/*
 * Callback contract split into background work, UI-thread result handling and exceptions.
 */
package com.torbetra.util;

/**
 * task model define
 */
public interface BaseTaskListener {
    public Object onBGThread(Object... params);

    public void onUIThread(Object result, Object... params);

    public void onException(Exception ex, Object... params);
}
