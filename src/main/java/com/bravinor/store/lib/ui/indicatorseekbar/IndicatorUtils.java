/*
 * Converts dp to px by the screen density, rounding half up: 3 dp at density 1.5 is 4.5 + 0.5, so
 * 5 px.
 */
package com.bravinor.store.lib.ui.indicatorseekbar;

import android.content.Context;

public class IndicatorUtils {

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
