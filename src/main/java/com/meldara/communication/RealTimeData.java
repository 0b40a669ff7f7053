/*
 * Holds one value of any type and pushes it to registered callbacks, resetting it to a per-type
 * default on demand. dispatchData with isEventTrigger true delivers the current value and
 * schedules a ResetTask. If no further event arrives within intervalMs, that task resets the value
 * and posts a main-looper message whose handling resets it again and delivers the defaults.
 * postUpdate and restart reach dispatchData the same way, and restart also clears the callbacks
 * afterwards. Callbacks receive a clone when the value is Cloneable, and any callback that throws
 * is dropped.
 */
package com.meldara.communication;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldara.communication.object.BubbleBias;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.GpsPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class RealTimeData<T> {
    private Timer timer;
    private boolean running;
    /**
     * Delay before an event-triggered value is reset; zero or less disables the reset timer.
     */
    private long intervalMs = 3000L;
    private long lastSendTime = 0L;
    private List<ValueCallback<T>> callbacks = new ArrayList<ValueCallback<T>>();
    private List<ValueCallback<T>> failedCallbacks = new ArrayList<ValueCallback<T>>();


    /**
     * resetData may swap in a new object, so a reference read from this field earlier can go
     * stale.
     */
    public T value;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // A message with what 16777215 delivers the reset value unless the value is a
            // PortConfig; arg1 16777214 then drops all callbacks. Both steps run on the main
            // thread.
            if (msg.what == 16777215 && !(RealTimeData.this.value instanceof PortConfig)) {
                RealTimeData.this.dispatchData(false);
            }
            if (msg.arg1 == 16777214) {
                RealTimeData.this.clearCallbacks();
            }
        }
    };

    /**
     * For known types the initial value only fixes the type: passing Integer 5 leaves value at 0
     * after the reset.
     */
    public RealTimeData(T data) {
        this.value = data;
        try {
            this.resetData();
        } catch (NullPointerException e) {
            CommLogger.logToFile(e, "RealTimeData -> RealTimeData");
        }
    }

    public void clearCallbacks() {
        if (this.callbacks != null) {
            this.callbacks.clear();
        }
    }

    public void setIntervalMs(int intervalMs) {
        if (this.intervalMs != intervalMs) {
            this.intervalMs = intervalMs;
        }
    }

    /**
     * Runs on the caller's thread. A non-event call resets the value first, so callbacks see
     * defaults; an event call sends the value as it stands.
     */
    public void dispatchData(boolean isEventTrigger) {
        if (!isEventTrigger) {
            this.resetData();
        }

        Object data;
        // The public clone method is looked up by reflection; if the call fails, the live value is
        // sent instead.
        if (this.value instanceof Cloneable) {
            try {
                data = this.value.getClass().getMethod("clone").invoke(this.value);
            } catch (Exception e) {
                CommLogger.logToFile(e, "RealTimeData -> getNew");
                data = this.value;
            }
        } else {
            data = this.value;
        }

        // Each event restarts the countdown: with intervalMs 3000, events at 0 ms and 1000 ms
        // cancel the first timer, and the reset happens only at 4000 ms.
        if (isEventTrigger && this.intervalMs > 0L) {
            if (this.timer != null && System.currentTimeMillis() - this.lastSendTime < this.intervalMs) {
                this.timer.cancel();
                this.timer = null;
            }

            this.lastSendTime = System.currentTimeMillis();
            this.timer = new Timer();

            try {
                this.timer.schedule(new RealTimeData.ResetTask(), this.intervalMs);
            } catch (Exception e) {
                CommLogger.logToFile(e, "RealTimeData -> getNew");
            }
        }

        // data was captured above, so a reset here of a type that resetData rebuilds affects later
        // dispatches, not this one.
        if (DeviceManager.getInstance().getConnectStatus() == EnumConnectStatus.CONNECTED && !(this.value instanceof Date) && DeviceManager.getInstance().isOverday()) {
            this.resetData();
        }

        this.running = isEventTrigger;

        if (this.callbacks != null && this.callbacks.size() > 0) {
            this.failedCallbacks.clear();
            int callbackCount = this.callbacks.size();
            // Callbacks are delivered from a copy, so the list can change during delivery without
            // disturbing this round.
            List<ValueCallback<T>> tmp = new ArrayList<ValueCallback<T>>();

            for (ValueCallback<T> callback : this.callbacks) {
                tmp.add(callback);
            }

            for (int i = 0; i < callbackCount; ++i) {
                ValueCallback<T> callback = null;
                try {
                    callback = tmp.get(i);
                    callback.accept((T) data);
                } catch (Exception e) {
                    CommLogger.logToFile(e, "RealTimeData -> getNew");
                    this.failedCallbacks.add(callback);
                }
            }

            tmp.clear();
            int failedCount = this.failedCallbacks.size();

            // A callback that threw is removed and gets no further deliveries; remove drops only
            // its first matching entry.
            for (int i = 0; i < failedCount; ++i) {
                if (this.failedCallbacks.get(i) != null) {
                    this.callbacks.remove(this.failedCallbacks.get(i));
                }
            }
        }

    }

    public void restart() {
        this.resetData();
        Message msg = this.handler.obtainMessage(16777215, 16777214, 0);
        msg.sendToTarget();
    }

    public void postUpdate() {
        this.handler.obtainMessage(16777215).sendToTarget();
    }

    /**
     * Matches the exact class name, so subclasses keep their value. The exception is HashMap
     * subclasses, which instanceof matches and which are cleared in place. A null value or an
     * unlisted type is left unchanged.
     */
    public void resetData() {
        if (this.value == null) {
            return; // 数据为空直接返回
        }else{
            String className = this.value.getClass().getName();
            if (className.equals(GpsPoint.class.getName())) {
                this.value = (T) new GpsPoint();
            } else if (this.value instanceof HashMap) { // 先处理HashMap
                ((HashMap)this.value).clear();
            } else if (className.equals(Double.class.getName())) {
                this.value = (T) new Double(0.0D);
            } else if (className.equals(Integer.class.getName())) {
                this.value = (T) Integer.valueOf(0);
            } else if (className.equals(SettingsBundle.class.getName())) {
                this.value = (T) new SettingsBundle();
            } else if (className.equals(Date.class.getName())) {
                this.value = (T) new Date(86, 0, 1); // 86 + 1900 = 1986.01.01
            } else if (className.equals(PortConfig.class.getName())) {
                this.value = (T) new PortConfig();
            } else if (className.equals(ClockData.class.getName())) {
                this.value = (T) new ClockData();
            } else if (className.equals(PositionSnapshot.class.getName())) {
                this.value = (T) new PositionSnapshot();
            } else if (className.equals(AlarmData.class.getName())) {
                this.value = (T) new AlarmData();
            } else if (className.equals(PositionRecordList.class.getName())) {
                ((PositionRecordList)this.value).clear();
            } else if (className.equals(SatelliteSet.class.getName())) {
                this.value = (T) new SatelliteSet();
            } else if (className.equals(PositionInfo.class.getName())) {
                this.value = (T) new PositionInfo();
            } else if (className.equals(BaselineData.class.getName())) {
                this.value = (T) new BaselineData();
            } else if (className.equals(BubbleBias.class.getName())) {
                BubbleBias tmpBubbleBias = new BubbleBias();
                // The default bubble bias is 20 degrees on each axis, stored in radians.
                tmpBubbleBias.X = Math.toRadians(20.0);
                tmpBubbleBias.Y = Math.toRadians(20.0);
                this.value = (T) tmpBubbleBias;
            } else if (className.equals(ToggleState.class.getName())) {
                this.value = (T) new ToggleState();
            }
        }
    }

    /**
     * Runs on the Timer thread: it resets the value, posts the delivery message to the main
     * looper, then cancels and forgets its own timer so the next event starts a fresh one.
     */
    private class ResetTask extends TimerTask {
        private ResetTask() {
        }

        public void run() {
            RealTimeData.this.resetData();
            RealTimeData.this.handler.obtainMessage(16777215).sendToTarget();
            if (RealTimeData.this.timer != null) {
                RealTimeData.this.timer.cancel();
                RealTimeData.this.timer = null;
            }

        }
    }
}
