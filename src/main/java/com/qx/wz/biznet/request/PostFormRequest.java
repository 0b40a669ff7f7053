/*
 * Builds a POST request whose body comes from the params map through OkHttpUtil.createRequestBody,
 * and sends that body through the builder the base class holds.
 */
package com.qx.wz.biznet.request;

import com.qx.wz.biznet.util.OkHttpUtil;
import com.qx.wz.net.okhttp3.MediaType;
import com.qx.wz.net.okhttp3.Request;
import com.qx.wz.net.okhttp3.RequestBody;

import java.util.Map;

public class PostFormRequest<T> extends OkHttpRequest {
	private static MediaType MEDIA_TYPE_PLAIN = MediaType.parse("application/json; charset=UTF-8");
	private MediaType mediaType;

	/**
	 * A null mediaType falls back to the class default, so the field is never null once the
	 * constructor returns.
	 */
	public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, MediaType mediaType) {
		super(url, tag, params, headers);
		this.mediaType = mediaType;
		if (this.mediaType == null) {
			this.mediaType = MEDIA_TYPE_PLAIN;
		}
	}

	@Override
	protected RequestBody buildRequestBody() {
		return OkHttpUtil.createRequestBody(params);
	}

	@Override
	protected Request buildRequest(RequestBody requestBody) {
		return builder.post(requestBody).build();
	}
}
