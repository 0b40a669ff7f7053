/*
 * Fetches a URL with an HTTP GET through the Apache HttpClient and returns the response body
 * decoded as UTF-8, either blocking the caller or on a new background thread that hands the text
 * to a callback.
 */
package com.milafen.android.demo.alimap;

import com.milafen.android.common.util.Ulog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PngRequest {
	public interface Response {
		void onResponse(String response);
	}

	/**
	 * Blocks the calling thread; returns null when the request fails with a protocol or I/O error,
	 * after printing the stack trace.
	 */
	public static String syncRequest(String url) {
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = null;
		HttpClient client = new DefaultHttpClient();
		try {
			response = client.execute(httpGet);
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts one new thread per call; the callback, if given, runs on that worker thread and
	 * receives null when any exception occurred.
	 */
	public static void request(final String url, final Response response) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				HttpGet httpGet = new HttpGet(url);
				Ulog.v("request", "url:" + url);
				HttpResponse httpresponse = null;
				HttpClient client = new DefaultHttpClient();
				try {
					httpresponse = client.execute(httpGet);
					HttpEntity entity = httpresponse.getEntity();
					result = EntityUtils.toString(entity, "utf-8");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response != null) {
					response.onResponse(result);
				}
			}
		}).start();
	}
}
