/*
 * Delivers values to one listener, holding them back while the flag is false.
 */
package com.milafen.android.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each added value to the listener while the flag is true; values added while it is false
 * wait and are handed on, in order, once the flag is set.
 */
public class ConditionsTrueDo<T> {

    public interface ConditionsTrueListener<T> {
        void getParam(T param);
    }

    private final ConditionsTrueListener<T> mListener;
    private final List<T> mPending = new ArrayList<>();
    /**
     * Starts false, so values added before the first setFlag(true) are held.
     */
    private boolean mFlag;

    public ConditionsTrueDo(ConditionsTrueListener<T> listener) {
        mListener = listener;
    }

    public void setFlag(boolean flag) {
        List<T> ready;
        synchronized (this) {
            mFlag = flag;
            // Setting false only stores the flag; held values stay until the next true.
            if (!flag || mPending.isEmpty()) {
                return;
            }
            // The queue is copied and cleared under the lock, but the listener runs outside it, so
            // other threads' add calls are not blocked while it works.
            ready = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (T t : ready) {
            mListener.getParam(t);
        }
    }

    public void add(T t) {
        synchronized (this) {
            if (!mFlag) {
                mPending.add(t);
                return;
            }
        }
        // Called on the adding thread, outside the lock.
        mListener.getParam(t);
    }
}
