/*
 * Pairs a BaseTaskListener with an Object array, storing both as given.
 */
package com.torbetra.util;

public class BaseTask {

    public BaseTaskListener listener;
    public Object[] params;

    public BaseTask(BaseTaskListener listener, Object[] params) {
        this.listener = listener;
        this.params = params;
    }
}
