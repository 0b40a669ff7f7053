/*
 * execute runs a task; onError and onSuccess report its outcome.
 */
package com.meldara.communication;

interface TaskCallback {
	Object execute(Object ...args) throws InterruptedException;
	void onError(Exception errObject, Object ...args);
	void onSuccess(Object objResult, Object ...args);
}
