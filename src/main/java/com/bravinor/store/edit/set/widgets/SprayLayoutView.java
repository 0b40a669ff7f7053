/*
 * Wraps a CircleProgressControlView2 as a spray distance picker with the range 1 to 15, unit "m"
 * and the spray_painting title. The control's single change callback passes straight through to an
 * optional OnProgressChangeListener. setProgress forwards a value to the control.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.circleseekbar.CircleProgressControlView2;

public class SprayLayoutView extends LinearLayout {
    CircleProgressControlView2 circleProgressViewMain;
    /**
     * Static, non-final bounds shared by all instances and applied to the control once in the
     * constructor.
     */
    private static float MAX = 15;
    private static float MIN = 1;
    OnProgressChangeListener mOnProgressChangeListener;

    public SprayLayoutView(Context context) {
        this(context, null);
    }

    public SprayLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_set_spray_linear_layout2, this);
        circleProgressViewMain = (CircleProgressControlView2) view.findViewById(R.id.circle_main);
        circleProgressViewMain.setProgressRange(MIN, MAX);
        circleProgressViewMain.setUnitAndTitle("m", context.getString(R.string.spray_painting));
        // Forwarded only while a listener is set; events before setOnProgressChangeListener is
        // called are lost.
        circleProgressViewMain.setOnTextFinishListener(new CircleProgressControlView2.OnCircleProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {
                if (mOnProgressChangeListener != null)
                    mOnProgressChangeListener.onChange(minProgress, maxProgress, currentProgress);
            }
        });
    }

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
         * The value being picked comes last here, unlike SpeedLayoutView's listener, where it
         * comes first.
         */
        void onChange(float minProgress, float maxProgress, float currentProgress);
    }
}
