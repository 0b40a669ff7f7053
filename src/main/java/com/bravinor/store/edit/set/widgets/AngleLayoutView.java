/*
 * Builds a settings panel for a heading angle. It inflates a layout holding a scroll view, a
 * circular dial and a button, then passes dial changes and button clicks to one
 * OnProgressChangeListener set by the caller. The dial is limited to the MIN..MAX range in
 * degrees. While a finger is on the dial, the surrounding scroll view is told not to take over the
 * gesture. setProgress pushes a value from outside into the dial.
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
import com.bravinor.store.lib.ui.circleseekbar.CircleProgressControlView2;

public class AngleLayoutView extends LinearLayout {

    /**
     * Bounds handed to the dial in the constructor, so the angle runs from 0.1 up to 360 degrees.
     */
    private static float MAX = 360;
    private static float MIN = 0.1f;

    CircleProgressControlView2 circleProgressViewMain;
    ScrollView scrollViewMain;
    Button mWorkButton;


    OnProgressChangeListener mOnProgressChangeListener;

    public AngleLayoutView(Context context) {
        this(context, null);
    }

    public AngleLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views directly to this
        // LinearLayout, and the returned view is this panel itself.
        View view = mLayoutInflater.inflate(R.layout.view_set_angle_linear_layout, this);

        mWorkButton = (Button) view.findViewById(R.id.btn_set_angle2);
        mWorkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no listener is set, so the listener can be attached any
                // time after construction.
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onClickWork();
            }
        });

        scrollViewMain = (ScrollView) view.findViewById(R.id.sv_angle_main);
        // heading angle dial
        circleProgressViewMain = (CircleProgressControlView2) view.findViewById(R.id.circle_angle_main);
        circleProgressViewMain.setProgressRange(MIN, MAX);
        circleProgressViewMain.setUnitAndTitle("°", context.getString(R.string.geading_angle));
        circleProgressViewMain.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event except ACTION_UP stops the parent scroll view from intercepting, so
                // dragging on the dial turns it instead of scrolling the panel; ACTION_UP hands
                // scrolling back to the scroll view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewMain.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollViewMain.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the dial still receives it and
                // handles the drag itself.
                return false;
            }
        });
        // Each dial change is forwarded with the dial's range bounds and value unchanged, and is
        // skipped while no listener is set.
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

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    public interface OnProgressChangeListener {
        void onChange(float mMinRange, float mMaxRange, float progress);

        void onClickWork();
    }
}
