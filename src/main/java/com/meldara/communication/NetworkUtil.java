/*
 * Reads the active network's info from ConnectivityManager.
 */
package com.meldara.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state for the diff links.
 */
final class NetworkUtil {

	private static NetworkInfo activeInfo(Context context) {
		// A null context or a missing service counts as no network.
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		// Needs a connected network, not just an available one.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkEnabled(Context context) {
		NetworkInfo info = activeInfo(context);
		// True when a network is available even if not yet connected.
		return info != null && info.isAvailable();
	}

	public static int getNetworkType(Context context) {
		NetworkInfo info = activeInfo(context);
		// A ConnectivityManager TYPE_ value, or -1 when there is no active network.
		return info == null ? -1 : info.getType();
	}
}
