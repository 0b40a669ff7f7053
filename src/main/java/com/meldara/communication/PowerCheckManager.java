/*
 * Polls the device's battery power rate through a single shared manager and fans each reading out
 * to registered IPowerListener callbacks. A java.util.Timer thread reads DeviceManager while the
 * device is online and posts the rate to a main-looper Handler, so timer-driven callbacks run on
 * the main thread. start picks a 10 s or 5 min period from the last known rate, and the timer task
 * moves itself to the 5 min period after its first positive reading. stop posts -1 and cancels the
 * timer; refresh reads once and notifies on the calling thread.
 */
package com.meldara.communication;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldara.communication.listener.IPowerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class PowerCheckManager {

    private static PowerCheckManager instance;
    /**
     * -1 means no reading yet, and it is also the value stop sends to listeners.
     */
    private int powerRate = -1;
    private long intervalMillis = -1;
    private final List<IPowerListener> listeners = new ArrayList<>();
    private Timer timer = new Timer();
    /**
     * msg.what carries the rate, so the int read on the timer thread reaches listeners unchanged
     * on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyListeners(msg.what);
        }
    };

    private PowerCheckManager() {
    }

    /**
     * Created on first call and reused afterwards, so the listener list and the timer state are
     * shared by all callers.
     */
    public static PowerCheckManager getInstance() {
        if (instance == null) {
            instance = new PowerCheckManager();
        }
        return instance;
    }

    private void notifyListeners(int rate) {
        for (IPowerListener listener : listeners) {
            if (listener != null) {
                listener.onUpdated(rate);
            }
        }
    }

    private void scheduleTimer(final long millis) {
        intervalMillis = millis;
        // Each call builds a fresh Timer and stores it in the field. This is what lets start run
        // again after stop has cancelled and cleared the old one.
        timer = new Timer();
        //每隔10ms后检测
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DeviceManager.getInstance().isOnline()) {
                    powerRate = DeviceManager.getInstance().getPowerRate();

                    handler.sendEmptyMessage(powerRate);
                    // Example: start uses 10000 ms, so the first online run with a rate of 40
                    // cancels this timer and reschedules at 300000 ms. Runs at 300000 ms fail the
                    // check and keep that period, and runs while offline leave the schedule
                    // unchanged.
                    if (intervalMillis < 300000 && powerRate > 0) { //5mins
                        timer.cancel();
                        scheduleTimer(300000);
                    }
                }
            }
        }, 10, millis);
    }

    public void addListener(IPowerListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);

            // A new listener gets the last known rate at once, or -1 if there is none. A duplicate
            // registration is not stored twice but is still called back.
            listener.onUpdated(powerRate);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(IPowerListener listener) {
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);
    }

    public void start() {
        try {
            // Once a power rate is known, check slowly; otherwise poll quickly.
            if (powerRate > 1) {
                scheduleTimer(300000);//self check in 5 mins.
            } else {
                scheduleTimer(10000);//self check in 10 secs.
            }
        } catch (IllegalStateException e) {
            CommLogger.logToFile(e, "PowerCheckManager -> start");
        }
    }

    public void stop() {
        // Posted through the handler, so listeners receive -1 on the main thread even though the
        // timer is cancelled right after.
        handler.sendEmptyMessage(-1);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Unlike the timer path, listeners are called directly on the caller's thread. Nothing happens
     * while the device is offline.
     */
    public void refresh() {
        synchronized (listeners) {
            if (DeviceManager.getInstance().isOnline()) {
                powerRate = DeviceManager.getInstance().getPowerRate();
                notifyListeners(powerRate);
            }
        }
    }
}
