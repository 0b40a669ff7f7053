/*
 * Builds a settings panel for an obstacle radius in metres. It inflates a layout with a scroll
 * view, a circular dial and a button, and wires them to one OnProgressChangeListener set by the
 * caller. The dial reports two kinds of events, onChange and onChangeEnd, and both are forwarded
 * as they arrive. The button asks the listener to delete the marker. As in the angle panel,
 * touching the dial keeps the scroll view from stealing the gesture until the finger lifts.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.circleseekbar.CircleProgressControlView;

public class CircularObstacleLayoutView extends LinearLayout {

    /**
     * Bounds handed to the dial in the constructor, so the radius runs from 1 to 30 metres.
     */
    private static float MAX = 30;
    private static float MIN = 1f;

    CircleProgressControlView circleProgressViewMain;
    ScrollView scrollViewMain;
    Button mWorkButton;


    OnProgressChangeListener mOnProgressChangeListener;

    public CircularObstacleLayoutView(Context context) {
        this(context, null);
    }

    public CircularObstacleLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.view_circular_obstacle_linear_layout, this);

        mWorkButton = (Button) view.findViewById(R.id.btn_set_angle2);
        mWorkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click becomes onDeleteMarker on the listener, and does nothing while no
                // listener has been set.
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onDeleteMarker();
            }
        });

        scrollViewMain = (ScrollView) view.findViewById(R.id.sv_angle_main);
        // obstacle radius dial
        circleProgressViewMain = (CircleProgressControlView) view.findViewById(R.id.circle_angle_main);
        circleProgressViewMain.setProgressRange(MIN, MAX);
        circleProgressViewMain.setUnitAndTitle("m",context.getString(R.string.radius));
        circleProgressViewMain.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any event other than ACTION_UP blocks interception by the scroll view so the
                // drag reaches the dial; lifting the finger lets the scroll view intercept again.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewMain.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollViewMain.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false keeps the event flowing to the dial's own touch handling.
                return false;
            }
        });
        // Both dial callbacks are passed through with the same range bounds and value, each
        // guarded against a missing listener.
        circleProgressViewMain.setOnTextFinishListener(new CircleProgressControlView.OnCircleProgressChangeListener() {
            @Override
            public void onChange(float mMinRange, float mMaxRange, float progress) {
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onChange(mMinRange, mMaxRange, progress);
            }

            @Override
            public void onChangeEnd(float mMinRange, float mMaxRange, float progress) {
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onChangeEnd(mMinRange, mMaxRange, progress);
            }
        });
    }

    public void setProgress(float progress) {
        if (circleProgressViewMain != null)
            circleProgressViewMain.setProgress(progress);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    /**
     * Callbacks from this panel: the two dial events carry the dial's range and current value, and
     * onDeleteMarker comes from the button.
     */
    public interface OnProgressChangeListener {
        void onChange(float mMinRange, float mMaxRange, float progress);

        void onChangeEnd(float mMinRange, float mMaxRange, float progress);

        void onDeleteMarker();
    }

}
