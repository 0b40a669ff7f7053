/*
 * Pairs a TaskCallback with the argument array meant for its calls.
 */
package com.meldara.communication;

class CallbackRequest {
	public TaskCallback callback; 
	public Object[] arguments;

	public CallbackRequest(TaskCallback callback, Object[] arguments) {
		this.callback = callback;
		this.arguments = arguments;
	}

}
