package com.bravinor.store.lib.ui.circleseekbar;

import android.content.Context;
import android.util.AttributeSet;

/** The round dial of the obstacle and speed panels: the same dial as CircleProgressControlView2. */
public class CircleProgressControlView extends CircleProgressControlView2 {

    public CircleProgressControlView(Context context) {
        super(context);
    }

    public CircleProgressControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
