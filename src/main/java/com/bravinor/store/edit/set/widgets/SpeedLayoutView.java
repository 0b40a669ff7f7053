/*
 * Wraps a CircleProgressControlView, inflated from view_set_spray_linear_layout, as a speed picker
 * with the range 1 to 10 and speed unit and label strings. The control's onChange and onChangeEnd
 * callbacks pass through unchanged to an optional OnProgressChangeListener. setProgress forwards a
 * value to the control.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.circleseekbar.CircleProgressControlView;

public class SpeedLayoutView extends LinearLayout {
    CircleProgressControlView circleProgressViewMain;
    /**
     * Static and not final, so the bounds are shared by all instances and read once when the
     * constructor applies them to the control.
     */
    private static float MAX = 10;
    private static float MIN = 1;
    OnProgressChangeListener mOnProgressChangeListener;

    public SpeedLayoutView(Context context) {
        this(context, null);
    }

    public SpeedLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_set_spray_linear_layout, this);
        circleProgressViewMain = (CircleProgressControlView) view.findViewById(R.id.circle_main);
        circleProgressViewMain.setProgressRange(MIN, MAX);
        circleProgressViewMain.setUnitAndTitle(context.getString(R.string.speed_unit), context.getString(R.string.speed_label));
        // The listener field is checked on each callback, so a listener set after construction
        // still receives events; events before that are dropped.
        circleProgressViewMain.setOnTextFinishListener(new CircleProgressControlView.OnCircleProgressChangeListener() {
            @Override
            public void onChange(float progress, float min, float max) {
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onChange(progress, min, max);
            }

            @Override
            public void onChangeEnd(float progress, float min, float max) {
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onChangeEnd(progress, min, max);
            }
        });
    }

    /**
     * Forwards the value as given; this class does no clamping to MIN and MAX.
     */
    public void setProgress(float progress) {
        if (circleProgressViewMain != null) {
            circleProgressViewMain.setProgress(progress);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener mOnProgressChangeListener) {
        this.mOnProgressChangeListener = mOnProgressChangeListener;
    }

    public interface OnProgressChangeListener {
        /**
         * The arguments keep the control's order: the value first, then the range bounds.
         */
        void onChange(float progress, float min, float max);

        void onChangeEnd(float progress, float min, float max);
    }
}
