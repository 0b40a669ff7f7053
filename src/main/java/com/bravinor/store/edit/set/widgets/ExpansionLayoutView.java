/*
 * Shows a single dial for obstacle expansion in metres, from 0 to 5. Each change is passed to one
 * listener set by the caller. Unlike the angle and radius panels, it has no scroll view or button,
 * so it does no touch interception.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.circleseekbar.CircleProgressControlView2;

public class ExpansionLayoutView extends LinearLayout {

    /**
     * Bounds given to the dial in the constructor: expansion from 0 up to 5 metres.
     */
    private static float MAX = 5;
    private static float MIN = 0;

    CircleProgressControlView2 circleProgressViewMain;

    OnProgressChangeListener mOnProgressChangeListener;

    public ExpansionLayoutView(Context context) {
        this(context, null);
    }

    public ExpansionLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.view_set_spray_linear_layout2, this);
        //拓展
        circleProgressViewMain = (CircleProgressControlView2) view.findViewById(R.id.circle_main);
        circleProgressViewMain.setProgressRange(MIN, MAX);
        circleProgressViewMain.setUnitAndTitle("m", context.getString(R.string.obstacle_expansion));
        // Dial changes are forwarded with range and value unchanged, and are dropped while no
        // listener is set.
        circleProgressViewMain.setOnTextFinishListener(new CircleProgressControlView2.OnCircleProgressChangeListener() {
            @Override
            public void onChange(float mMinRange, float mMaxRange, float progress) {
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onChange(mMinRange, mMaxRange, progress);
            }
        });
    }


    public void setProgress(float progress) {
        if (circleProgressViewMain != null)
            circleProgressViewMain.setProgress(progress);
    }


    /**
     * Only one listener is held: a later call replaces the earlier one, and passing null stops
     * forwarding.
     */
    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    public interface OnProgressChangeListener {
        void onChange(float mMinRange, float mMaxRange, float progress);
    }
}
