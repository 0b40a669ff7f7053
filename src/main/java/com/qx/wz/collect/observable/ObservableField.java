/*
 * Holds one value and tells registered listeners when it changes. setValue stores the new value
 * and, unless it equals the current non-null one, passes it to each listener on the caller's
 * thread. Listeners are added and removed under the object's lock. Notification walks a copy of
 * the list, so a listener may unregister itself inside its callback.
 */
package com.qx.wz.collect.observable;

import java.util.ArrayList;
import java.util.List;

public class ObservableField<T> {

    List<DataChangListener<T>> dataChangListeners;
    private T value;

    public ObservableField(T t) {
        value = t;
        dataChangListeners = new ArrayList<>();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T t) {
        // A null current value always counts as a change, so setting null over null still
        // notifies, while setting "a" over "a" does not.
        if (value != null && value.equals(t)) {
            //不处理
        } else {
            value = t;
            notifyAllListener();
        }
    }

    private synchronized void notifyAllListener() {

        if (dataChangListeners == null || dataChangListeners.size() <= 0) {
            return;
        }
        for (DataChangListener<T> dataChangListener : new ArrayList<>(dataChangListeners)) {
            if (dataChangListener != null) {
                dataChangListener.onDataChang(value);
            }
        }
    }

    public synchronized void addListener(DataChangListener<T> dataChangListener) {
        if(dataChangListener == null) return;

        if (dataChangListeners == null) {
            dataChangListeners = new ArrayList<>();
        }
        if (dataChangListeners.contains(dataChangListener)) {
            return;
        }
        dataChangListeners.add(dataChangListener);
    }

    public synchronized void removeListener(DataChangListener<T> dataChangListener) {

        if (dataChangListeners == null || !dataChangListeners.contains(dataChangListener)) {
            return;
        }

        dataChangListeners.remove(dataChangListener);
    }

    public interface DataChangListener<T> {
        void onDataChang(T t);
    }
}
