// Stand-in for com.wang.avi.AVLoadingIndicatorView (AVLoadingIndicatorView library, not served by Maven Central).
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A busy indicator that show() makes visible and hide() takes away. */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Shows at once; the library delays showing and keeps the view up a minimum time.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
