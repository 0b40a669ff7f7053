/*
 * Gives TaskCallback no-op defaults: execute returns null, onSuccess does nothing, and onError
 * logs the exception to file.
 */
package com.meldara.communication;

class SimpleTask2 implements TaskCallback {

    @Override
    public Object execute(Object... args) throws InterruptedException {
        return null;
    }

    @Override
    public void onSuccess(Object result, Object... args) {

    }

    @Override
    public void onError(Exception e, Object... args) {
        CommLogger.logToFile(e, "SimpleTask -> onException");
    }
}
