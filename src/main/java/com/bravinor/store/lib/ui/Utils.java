/*
 * Converts dp values to pixels.
 */
package com.bravinor.store.lib.ui;

import android.content.Context;

public class Utils {

    /** dp to px with the screen density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5 =
        // 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
