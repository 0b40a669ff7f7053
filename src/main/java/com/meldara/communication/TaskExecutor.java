/*
 * A lazily created singleton that wraps each task and its arguments in a CallbackRequest and
 * passes it to one shared BaseExecutor for dispatch.
 */
package com.meldara.communication;

class TaskExecutor {
    private static TaskExecutor instance = null;
    private BaseExecutor executor = new BaseExecutor();

    private TaskExecutor() {

    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }

        return instance;
    }

    public void execute(TaskCallback task, Object... args) {
        if (executor != null) {
            CallbackRequest request = new CallbackRequest(task, args);
            executor.dispatchTask(request);
        }
    }
}
