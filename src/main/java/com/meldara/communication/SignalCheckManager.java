/*
 * Polls DeviceManager every ten seconds on a Timer thread while the device is online. Each polled
 * value is sent as a Message's what code to a main-looper Handler, which passes it to every
 * registered listener. stop() sends -1 the same way before cancelling the timer.
 */
package com.meldara.communication;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldara.communication.listener.ISignalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignalCheckManager {

    private static SignalCheckManager instance;
    private final List<ISignalListener> listeners = new ArrayList<>();
    /**
     * Last polled value, -1 until the first poll made while online; stop() does not reset it.
     */
    private int signalValue = -1;
    private Timer timer = new Timer();
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyUpdated(msg.what);
        }
    };

    public static SignalCheckManager getInstance() {
        if (instance == null)
            instance = new SignalCheckManager();
        return instance;
    }

    private void notifyUpdated(int signalValue) {
        for (ISignalListener listener : listeners) {
            if (listener != null) {
                listener.onUpdated(signalValue);
            }
        }
    }

    private void startTimer() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                if (DeviceManager.getInstance().isOnline()) {
                    signalValue = DeviceManager.getInstance().getSignalValue();
                    handler.sendEmptyMessage(signalValue);
                }
            }
        };

        // First run after 10 ms, then every 10,000 ms; each start() call schedules another such
        // task.
        timer.schedule(task, 10, 10000);
    }

    public void addListener(ISignalListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            // Runs even if the listener was already registered, on the caller's thread rather than
            // through the handler, so re-adding replays the current value.
            notifyUpdated(signalValue);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(ISignalListener listener) {
        if (listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void start() {
        try {
            if (timer == null) {
                timer = new Timer();
            }
            startTimer();
        } catch (IllegalStateException e) {
            CommLogger.logToFile(e, "SignalCheckManager -> start");
        }

    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and the next start()
     * creates a new one.
     */
    public void stop() {
        handler.sendEmptyMessage(-1);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
