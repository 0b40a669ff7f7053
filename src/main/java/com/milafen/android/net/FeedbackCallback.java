/*
 * Receives a request's headers, typed body, transport failure or cancellation.
 */
package com.milafen.android.net;

public interface FeedbackCallback<T> {
	public void feedbackHeader(String key, String value);

	public void feedbackBody(T result);

	public void failed(Throwable transportError);

	public void cancelled();
}
