/*
 * Runs CallbackRequest work off the main thread and delivers the outcome back on it. Requests
 * arrive as main-looper messages: what 3 sends a task to a cached thread pool, and what 4 appends
 * it to a queue that one AsyncTask works through in order. Each finished task becomes a
 * TaskResult, which postResult turns into a what 1 or what 2 message, so the callback's onSuccess
 * or onError always runs on the main thread. pendingTasks and the running flag are shared between
 * the main thread and the AsyncTask that drains the queue.
 */
package com.meldara.communication;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 执行任务的基类
 */
class BaseExecutor {

    /**
     * Bound to the main looper, so task submission and all callbacks happen on the main thread no
     * matter which thread built the executor.
     */
    private class TaskHandler extends Handler {
        public TaskHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3: {
                    CallbackRequest task = (CallbackRequest) message.obj;
                    submitTask(task);
                    break;
                }
                case 4: {
                    CallbackRequest task = (CallbackRequest) message.obj;
                    enqueueTask(task);
                    break;
                }
                case 1: {
                    TaskResult result = (TaskResult) message.obj;
                    try {
                        // An exception thrown by onSuccess is passed to onError with the same
                        // arguments.
                        result.task.callback.onSuccess(result.result, result.task.arguments);
                    } catch (Exception ex) {
                        // An exception thrown by onSuccess is passed to onError with the same
                        // arguments.
                        result.task.callback.onError(ex, result.task.arguments);
                    }
                    break;
                }
                case 2: {
                    TaskResult result = (TaskResult) message.obj;
                    result.task.callback.onError(result.error, result.task.arguments);
                    break;
                }
            }
        }
    }

    private class TaskCallable implements Callable {
        private TaskResult result = new TaskResult();

        public TaskCallable(CallbackRequest task) {
            this.result.task = task;
        }

        public TaskResult runTask() {
            try {
                // Lowers the priority of the pool thread so that background tasks yield to the UI
                // thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                this.result.result = this.result.task.callback.execute(this.result.task.arguments);
            } catch (Exception ex) {
                // A failure in execute is recorded in the result instead of thrown, so the future
                // completes normally and done posts it as what 2.
                this.result.error = ex;
            }
            return this.result;
        }

        @Override
        public Object call() {
            return this.runTask();
        }
    }

    private class TaskFuture extends FutureTask<BaseExecutor.TaskResult> {
        private CallbackRequest task;

        public TaskFuture(CallbackRequest task, TaskCallable callable) {
            super(callable);
            this.task = task;
        }

        @Override
        protected void done() {
            BaseExecutor.TaskResult result = null;
            try {
                // get only throws here if the future was cancelled or failed outside runTask; that
                // error is wrapped in a fresh result so the callback still hears of it.
                result = this.get();
            } catch (Exception ex) {
                result = new BaseExecutor.TaskResult();
                result.task = this.task;
                result.error = ex;
            }
            BaseExecutor.this.postResult(result);
        }
    }

    private class TaskResult {
        CallbackRequest task;

        Exception error;

        Object result;

        private TaskResult() {
        }
    }

    class LinkedTask extends AsyncTask<Object, BaseExecutor.TaskResult, CallbackRequest> {
        @Override
        protected CallbackRequest doInBackground(Object... params) {
            CallbackRequest task = null;
            // Drains the queue in order while running stays true; entries with no callback are
            // skipped, and each result is published before the next task starts.
            while (!BaseExecutor.this.pendingTasks.isEmpty() && BaseExecutor.this.running) {
                task = BaseExecutor.this.pendingTasks.removeFirst();
                if (task == null || task.callback == null) {
                    continue;
                }

                BaseExecutor.TaskResult result = new BaseExecutor.TaskResult();
                result.task = task;
                try {
                    result.result = result.task.callback.execute(task.arguments);
                } catch (Exception ex) {
                    result.error = ex;
                }

                this.publishProgress(result);
            }
            return task;
        }

        @Override
        protected void onPostExecute(CallbackRequest task) {
            super.onPostExecute(task);
            // Once the queue is empty, the queue is dropped and running is cleared, so the next
            // enqueueTask call creates a new queue and starts a new LinkedTask.
            BaseExecutor.this.running = false;
            if (BaseExecutor.this.pendingTasks != null) {
                BaseExecutor.this.pendingTasks.clear();
                BaseExecutor.this.pendingTasks = null;
            }
        }

        @Override
        protected void onProgressUpdate(BaseExecutor.TaskResult... results) {
            // publishProgress sends one result at a time, so only the first element is ever
            // present.
            BaseExecutor.this.postResult(results[0]);
        }

    }

    private TaskHandler handler = new TaskHandler();
    private ExecutorService executor;
    private BaseExecutor.LinkedTask asyncTask;
    private LinkedList<CallbackRequest> pendingTasks;
    private boolean running = false;

    /**
     * 构造函数
     */
    public BaseExecutor() {

    }

    private void postResult(BaseExecutor.TaskResult result) {
        if (this.handler != null && result != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = result;
            // what 1 goes to onSuccess and what 2 goes to onError.
            msg.what = result.error == null ? 1 : 2;
            msg.sendToTarget();
        }
    }

    /**
     * 将任务加入队列
     *
     * @param task 任务CallbackRequest
     */
    private void enqueueTask(CallbackRequest task) {
        if (task != null && task.callback != null) {
            if (this.pendingTasks == null) {
                this.pendingTasks = new LinkedList<CallbackRequest>();
            }
            this.pendingTasks.add(task);
            // While a LinkedTask is draining, a new task is only appended; a new AsyncTask starts
            // only when none is running.
            if (this.running) {
                return;
            }

            this.asyncTask = new BaseExecutor.LinkedTask();
            this.running = true;
            this.asyncTask.execute();
        }
    }

    /**
     * 提交任务
     *
     * @param task 任务CallbackRequest
     */
    private void submitTask(CallbackRequest task) {
        if (task != null && task.callback != null) {
            BaseExecutor.TaskCallable callable = new BaseExecutor.TaskCallable(task);
            BaseExecutor.TaskFuture future = new BaseExecutor.TaskFuture(task, callable);
            this.getExecutor().submit(future);
        }
    }

    /**
     * 得到ExecutorService
     *
     * @return ExecutorService 线程池
     */
    public ExecutorService getExecutor() {
        // Created on first use as a cached pool, so threads are made as needed and reused while
        // idle.
        if (this.executor == null) {
            this.executor = Executors.newCachedThreadPool();
        }
        return this.executor;
    }

    /**
     * Dispatch任务
     *
     * @param task 任务
     */
    public void dispatchTask(CallbackRequest task) {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = task;
            // Always uses what 3, so tasks sent this way run in parallel on the pool and not
            // through the ordered queue.
            msg.what = 3;
            msg.sendToTarget();
        }
    }
}
