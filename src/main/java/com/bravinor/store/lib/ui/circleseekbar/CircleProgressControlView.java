/*
 * Records the masked action of each touch event before passing the event to the parent dial. It
 * wraps the caller's listener so each parent progress callback is routed by that action:
 * onChangeEnd when the latest event was a finger lift, onChange otherwise. The parent's callback
 * order (minProgress, maxProgress, currentProgress) is reordered to (progress, min, max) for the
 * caller.
 */
package com.bravinor.store.lib.ui.circleseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The round dial of the obstacle and speed panels: the same dial as CircleProgressControlView2,
 * whose listener here also tells the end of a drag (onChangeEnd on the finger's lift).
 */
public class CircleProgressControlView extends CircleProgressControlView2 {

    /**
     * Starts as a move, so callbacks before any touch go to onChange.
     */
    private int lastAction = MotionEvent.ACTION_MOVE;

    public interface OnCircleProgressChangeListener {
        void onChange(float progress, float min, float max);

        void onChangeEnd(float progress, float min, float max);
    }

    public CircleProgressControlView(Context context) {
        super(context);
    }

    public CircleProgressControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Set before super handles the event, so a callback made during that handling sees this
        // event's action.
        lastAction = event.getActionMasked();
        return super.onTouchEvent(event);
    }

    public void setOnTextFinishListener(final OnCircleProgressChangeListener listener) {
        // A null listener clears the parent's listener instead of wrapping null.
        super.setOnTextFinishListener(listener == null ? null : new CircleProgressControlView2.OnCircleProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {
                if (lastAction == MotionEvent.ACTION_UP) {
                    listener.onChangeEnd(currentProgress, minProgress, maxProgress);
                } else {
                    listener.onChange(currentProgress, minProgress, maxProgress);
                }
            }
        });
    }
}
