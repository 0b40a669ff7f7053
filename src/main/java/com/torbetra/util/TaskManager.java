/*
 * Lazily created, synchronized singleton that holds a cached thread pool and a main-looper
 * Handler. async hands the task to the pool. The background result, or any Exception thrown there,
 * is posted back through the Handler, so onUIThread and onException run on the main thread, and
 * only one of them runs per call. The same params array reaches every callback.
 */
package com.torbetra.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's onBGThread on a worker thread, then onUIThread with its result on the main thread;
 * an exception goes to onException.
 */
public class TaskManager {
    private static TaskManager mInstance;
    /**
     * A cached pool creates threads on demand and reuses idle ones, so a task never queues behind
     * a busy worker.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new TaskManager();
        }
        return mInstance;
    }

    public void async(final BaseTaskListener task, final Object... params) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread, so onBGThread must not touch views.
                    final Object result = task.onBGThread(params);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onUIThread(result, params);
                        }
                    });
                } catch (final Exception e) {
                    // Only Exception is caught; an Error thrown by onBGThread ends the worker task
                    // with no callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onException(e, params);
                        }
                    });
                }
            }
        });
    }
}
