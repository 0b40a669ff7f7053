/*
 * Draws a rounded gray track and a square blue thumb as tall as the view, and moves the thumb only
 * by touch. A drag has to start on the thumb; moves clamp it between 0 and maxX and report
 * progress. The up or cancel event always sends the thumb back to 0, calling onUnlocked only for
 * an up with the thumb pinned at maxX, and onSlide(0) otherwise.
 */
package com.bravinor.store.lib.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: the thumb follows the finger from the left edge; releasing it at the right
 * end unlocks, releasing it anywhere short of the end sends it back to the start.
 */
public class SlideUnlockView extends View {

    public interface CallBack {
        /** @param process how far the thumb is, 0..100 */
        void onSlide(int process);

        void onUnlocked();
    }

    private CallBack mCallBack;
    private float thumbX;
    /**
     * Finger offset inside the thumb at touch-down, so the thumb keeps its place under the finger
     * instead of jumping.
     */
    private float downX;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private float thumbSize() {
        return getHeight();
    }

    private float maxX() {
        // The thumb's travel, 0 when the view is no wider than it is tall, which turns off both
        // progress reports and unlocking.
        return Math.max(0, getWidth() - thumbSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (240 * d), widthMeasureSpec),
                resolveSize((int) (44 * d), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = event.getX() >= thumbX && event.getX() <= thumbX + thumbSize();
                downX = event.getX() - thumbX;
                // Returning false for a touch off the thumb gives up the rest of the gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                thumbX = Math.max(0, Math.min(maxX(), event.getX() - downX));
                if (mCallBack != null && maxX() > 0) {
                    // For example, width 480 and height 88 give maxX 392, and a thumb at 196
                    // reports 50.
                    mCallBack.onSlide((int) (thumbX * 100 / maxX()));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                // Read before thumbX is reset; moves clamp to maxX, so reaching the end means
                // being dragged fully there.
                boolean atEnd = maxX() > 0 && thumbX >= maxX();
                thumbX = 0;
                invalidate();
                if (atEnd && event.getAction() == MotionEvent.ACTION_UP && mCallBack != null) {
                    mCallBack.onUnlocked();
                } else if (mCallBack != null) {
                    mCallBack.onSlide(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2f;
        paint.setColor(Color.DKGRAY);
        rect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.rgb(51, 153, 255));
        rect.set(thumbX, 0, thumbX + thumbSize(), h);
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
