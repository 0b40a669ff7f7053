/*
 * Base FeedbackCallback that ignores headers and reports transport failures and cancellation to
 * ErrorHandler, so subclasses need only implement feedbackBody.
 */
package com.milafen.android.net;

import com.milafen.android.common.util.ErrorHandler;

abstract public class AbstractFeedbackCallback<T> implements FeedbackCallback<T>{

	@Override
	public void feedbackHeader(String key, String value) {
		
	}

	@Override
	public void failed(Throwable transportError) {
		ErrorHandler.handleError("网络调用失败", transportError);
	}

	@Override
	public void cancelled() {
		ErrorHandler.handleError("网络调用被取消");
	}

}
