/*
 * Drives one ManagerModel on a single scheduler thread that every instance shares. Requesting a
 * listener restarts the model and schedules a poll that runs at once and then repeats after each
 * delay. Removing the listener cancels the poll and stops the model. Each non-null reading reaches
 * the listener tagged with the biz type and wrapped with the time-out. Both public methods are
 * synchronized, so a request and a removal on one instance never interleave.
 */
package com.qx.wz.collect.dal;

import com.qx.wz.collect.dal.bean.TimeOutDataBean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs one collector: starts it, and every interval hands its data, wrapped with the time-out,
 * to the listener.
 */
public class CollectProxyModel {

    /**
     * Because one thread serves every collector, their polls run one after another, and a slow
     * getData delays the others.
     */
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor();

    private final int bizType;
    private final ManagerModel<?, ?> model;
    /**
     * Non-null only while a poll is scheduled; null means the model is stopped or was never
     * started.
     */
    private ScheduledFuture<?> task;

    public CollectProxyModel(int bizType, ManagerModel<?, ?> model) {
        this.bizType = bizType;
        this.model = model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void requestCollectDataChangeListener(final CollectOptions options,
                                                              final ICollectDataChangeListener listener) {
        // Cancels any earlier poll and stops the model first, so a repeated request never leaves
        // two polls running for one collector.
        removeCollectDataChangeListener();
        model.start();
        // Fixed delay counts from the end of each run, so a slow getData stretches the period
        // instead of stacking runs. An interval below one second is raised: 200 becomes 1000,
        // while 10000 stays 10000.
        task = sExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Object data = model.getData();
                // A null reading is dropped, so the listener is called only when the model has
                // data.
                if (data != null) {
                    listener.onCollectDataChange(bizType, new TimeOutDataBean<>(data, options.getTimeOut()));
                }
            }
        }, 0, Math.max(options.getTimeInterval(), 1000L), TimeUnit.MILLISECONDS);
    }

    public synchronized void removeCollectDataChangeListener() {
        if (task != null) {
            // cancel(false) lets a poll that is already running finish, so the listener may still
            // get one call after removal.
            task.cancel(false);
            task = null;
            // stop runs only when a poll existed, so removing twice stops the model once.
            model.stop();
        }
    }
}
