/*
 * Runs work on two shared scheduled pools: a four-thread pool for I/O and a one-thread pool whose
 * tasks never overlap. Each public entry point forwards to a doInThreadPool variant. That variant
 * checks for nulls and an over-full queue, then submits the task once or at a fixed millisecond
 * rate. It returns the new Future after cancelling the caller's previous one through
 * changgeFuture. Failures surface as QxException, each helper using its own code.
 */
package com.qx.wz.collect.thread;

import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.bizutils.BLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QxThreadPool {

    /**
     * A submission is refused only when more than this many tasks are already waiting, so with 100
     * waiting one more is still accepted.
     */
    public static final long MAX_QUQUE_COUNT = 100;
    private static final String TAG = " [QxThreadPool] ";
    private static ScheduledExecutorService ioExecutorService =
            Executors.newScheduledThreadPool(4);
    private static ScheduledExecutorService singleExecutorService =
            Executors.newScheduledThreadPool(1);

    /**
     * The future argument is the caller's previous handle for this job; it is cancelled once the
     * new submission succeeds, so passing back the last returned handle replaces that job.
     */
    public static Future<Boolean> doInIoThreadPool(Runnable runnable, Future future)
            throws QxException{
        return doInThreadPool(ioExecutorService, runnable,MAX_QUQUE_COUNT,future);
    }

    public static synchronized Future<?> doInIoThreadPool(Runnable runnable, long initialDelay, long period, Future future)
            throws QxException {
        return doInThreadPool(ioExecutorService,runnable, initialDelay, period, MAX_QUQUE_COUNT,future);
    }

    public static Future<Boolean> doInSingleThreadPool(Runnable runnable, Future future) throws QxException{
        return doInThreadPool(singleExecutorService,runnable, MAX_QUQUE_COUNT, future);
    }

    public static Future<?> doInSingleThreadPool(Runnable runnable, long initialDelay, long period, Future future)
            throws QxException{
        return doInThreadPool(singleExecutorService,runnable, initialDelay, period, MAX_QUQUE_COUNT, future);
    }

    /**
     * The returned Future yields true once runnable finishes. Submission happens under the pool's
     * monitor, so it cannot interleave with destoryTheadPool shutting the same pool down;
     * exceptions from submit, such as a rejection, are rethrown as QxException.
     */
    private static Future<Boolean> doInThreadPool(ExecutorService executorService, Runnable runnable,long maxQuquelCount,Future future) throws QxException {
        if (runnable == null || executorService == null) {
            throwNullError();
        }

        if(isQueueSizeOverMax(executorService,maxQuquelCount)){
            throwOutQueueSizeError(maxQuquelCount);
        }

        synchronized (executorService) {
            try {
                if (!executorService.isShutdown()) {
                    return changgeFuture(future, executorService.submit(runnable, true));
                } else {
                    throwShutDownError();
                }
            } catch (Exception e) {
                throwCatchError(e);
            }
        }
        return null;
    }

    /**
     * The period is in milliseconds; a period of zero or less makes scheduleAtFixedRate throw
     * IllegalArgumentException, which surfaces as a QxException. The class lock also serialises
     * concurrent scheduling calls.
     */
    public static synchronized Future<?> doInThreadPool(ScheduledExecutorService executorService,Runnable runnable,long initialDelay,long period,long maxQuquelCount,Future future)
            throws QxException {
        if (runnable == null || executorService == null) {
            throwNullError();
        }

        if(isQueueSizeOverMax(executorService,maxQuquelCount)){
            throwOutQueueSizeError(maxQuquelCount);
        }

        synchronized (executorService) {
            try {
                if (!executorService.isShutdown()) {
                    return changgeFuture(future, executorService.scheduleAtFixedRate(runnable,initialDelay,period, TimeUnit.MILLISECONDS));
                } else {
                    throwShutDownError();
                }
            } catch (Exception e) {
                throwCatchError(e);
            }
        }
        return null;
    }

    /**
     * cancel(false) lets a run already in progress finish without interruption but stops further
     * runs of a periodic task; failures are only logged.
     */
    public static void cancel(Future<?> future) {
        try {
            if (future != null && !future.isCancelled()) {
                synchronized (future) {
                    future.cancel(false);
                }
            }
        } catch (Exception e) {
            BLog.e(TAG, "cancel:" + e.toString());
        }
    }

    private static void destoryThreadPool() {
        try {
            destoryTheadPool(ioExecutorService);
            destoryTheadPool(singleExecutorService);
        } catch (Exception e) {
            BLog.e(TAG, "destory:" + e.toString());
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; nothing here recreates the
     * static pools, so later doIn calls on a destroyed pool get the shutdown error.
     */
    public static void destoryTheadPool(ExecutorService executorService) {
        if (executorService == null) return;

        synchronized (executorService) {
            try {
                if (!executorService.isShutdown()) {
                    executorService.shutdownNow();
                }
            } catch (Exception e) {
                BLog.e(TAG, "destoryIO:" + e.toString());
            }
        }
    }

    /**
     * The pools from Executors.newScheduledThreadPool are ThreadPoolExecutors, and their queue
     * also holds pending delayed and periodic tasks, which therefore count toward the limit; any
     * other executor gives -1.
     */
    public static long getQueueSize(ExecutorService executorService) {
        if (executorService == null || !(executorService instanceof ThreadPoolExecutor)) {
            return -1;
        }
        BlockingQueue<Runnable> queue = ((ThreadPoolExecutor) executorService).getQueue();
        if (queue == null) {
            return -1;
        }
        return queue.size();
    }

    public static boolean isQueueSizeOverMax(ExecutorService executorService,long maxQueue) {
        long queueSize = getQueueSize(executorService);
        BLog.d(TAG,"queue size:"+queueSize);
        if (queueSize > 0 && queueSize > maxQueue) {
            return true;
        }

        return false;
    }

    /**
     * With a null newFuture nothing is cancelled and oldFuture is returned unchanged.
     */
    public static Future changgeFuture(Future oldFuture, Future newFuture) {
        if (newFuture != null) {
            QxThreadPool.cancel(oldFuture);
            return newFuture;
        }
        return oldFuture;
    }

    public static void throwOutQueueSizeError(long maxQuquelCount) throws QxException{
        throw new QxException(12121, TAG + ":out of QueueSize number:" + maxQuquelCount);
    }

    public static void throwNullError() throws QxException{
        throw new QxException(12122, TAG + ":ExecutorService or Runnable null");
    }

    public static void throwShutDownError() throws QxException{
        throw new QxException(12123, TAG + ":ExecutorService is shutdown");
    }

    public static void throwCatchError(Exception e) throws  QxException{
        throw new QxException(12120,TAG + ":catch error:"+e.toString());
    }

}
