/*
 * Supplies the current user's token string for a given Context.
 */
package com.milafen.android.net;

import android.content.Context;

public interface UserTokenProvider {
	public String getUserToken(Context context);
}
