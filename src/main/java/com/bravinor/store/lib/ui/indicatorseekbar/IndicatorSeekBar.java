/*
 * Draws and drives a horizontal slider whose value is held in progress as a float between min and
 * max. Every change, from touch or from setProgress, goes through setProgressInternal, which
 * clamps and rounds it, redraws and notifies the listener. Builder.apply changes the range and
 * clamps again but notifies nobody. Touch positions and the drawn thumb both map through the same
 * track ends, trackStart and trackEnd, which leave room for the end texts and the thumb.
 */
package com.bravinor.store.lib.ui.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A seek bar over a float range [min, max] with the range ends written under it and the current
 * value above the thumb. Every progress change, by touch or by setProgress, goes to the listener
 * (fromUserTouch tells which).
 */
public class IndicatorSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    /** Changes the range and end texts; nothing takes effect before apply(). */
    public class Builder {
        /**
         * These initializers run when getBuilder() creates the builder, so each builder starts
         * from the bar's current settings and only the setters called change them.
         */
        private float bMin = min, bMax = max;
        private boolean bFloat = floatProgress;
        private String bLeft = leftEndText, bRight = rightEndText;

        public Builder setMax(float max) {
            bMax = max;
            return this;
        }

        public Builder setMin(float min) {
            bMin = min;
            return this;
        }

        public Builder isFloatProgress(boolean isFloat) {
            bFloat = isFloat;
            return this;
        }

        public Builder setLeftEndText(String text) {
            bLeft = text;
            return this;
        }

        public Builder setRightEndText(String text) {
            bRight = text;
            return this;
        }

        public IndicatorSeekBar apply() {
            min = bMin;
            max = bMax;
            floatProgress = bFloat;
            leftEndText = bLeft;
            rightEndText = bRight;
            // Re-clamps the current value to the new range and rounding; for example, progress 80
            // with a new max of 50 becomes 50. No listener call is made.
            progress = clamp(progress);
            invalidate();
            return IndicatorSeekBar.this;
        }
    }

    private float min = 0, max = 100, progress = 0;
    private boolean floatProgress;
    private String leftEndText, rightEndText;
    /**
     * Reserved width at each end for the end texts; 0 until setTextWidth is called.
     */
    private int textWidth;
    private OnSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(IndicatorUtils.dp2px(context, 12));
    }

    public Builder getBuilder() {
        return new Builder();
    }

    /** Space kept at each end for the end texts, in px. */
    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public float getProgressFloat() {
        return progress;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float value) {
        setProgressInternal(value, false);
    }

    /**
     * Limits value to [min, max], then rounds: to one decimal with floatProgress (12.36 ->
     * round(123.6) = 124 -> 12.4), otherwise to a whole number (12.5 -> 13). If min exceeds max,
     * every value becomes min, because the outer Math.max is applied last.
     */
    private float clamp(float value) {
        float v = Math.max(min, Math.min(max, value));
        return floatProgress ? Math.round(v * 10) / 10f : Math.round(v);
    }

    private void setProgressInternal(float value, boolean fromUser) {
        progress = clamp(value);
        invalidate();
        if (listener != null) {
            // Called even when the clamped value equals the old one, so repeated moves past a
            // track end report the same value again.
            listener.onProgressChanged(this, Math.round(progress), progress, fromUser);
        }
    }

    private float trackStart() {
        // Left end of the track: the padding, half the end-text width so the text can be centred
        // on the end, and 8 dp for the thumb radius.
        return getPaddingLeft() + textWidth / 2f + IndicatorUtils.dp2px(getContext(), 8);
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - textWidth / 2f - IndicatorUtils.dp2px(getContext(), 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 200 x 56 dp but yields to exact or smaller limits from the parent through
        // resolveSize.
        setMeasuredDimension(resolveSize(IndicatorUtils.dp2px(getContext(), 200), widthMeasureSpec),
                resolveSize(IndicatorUtils.dp2px(getContext(), 56), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // Width of the track in px; zero or negative when the view is too narrow, in which case
        // touches change nothing.
        float range = trackEnd() - trackStart();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The tick argument is always 0 here.
                if (listener != null) listener.onStartTrackingTouch(this, 0);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (range > 0) {
                    float f = (event.getX() - trackStart()) / range;
                    // Maps the finger onto the range, clamped to the track. Example: track 40..440
                    // and x = 140 give f = 0.25 and, for 0..100, progress 25. A tap without
                    // movement sets the value too, since DOWN falls into this case.
                    setProgressInternal(min + Math.max(0, Math.min(1, f)) * (max - min), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float s = trackStart(), e = trackEnd();
        // Thumb x from progress, the inverse of the touch mapping; an empty or reversed range puts
        // the thumb at the track start instead of dividing by zero.
        float x = max > min ? s + (progress - min) / (max - min) * (e - s) : s;
        paint.setStrokeWidth(IndicatorUtils.dp2px(getContext(), 3));
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(s, cy, e, cy, paint);
        paint.setColor(Color.rgb(51, 153, 255));
        canvas.drawLine(s, cy, x, cy, paint);
        canvas.drawCircle(x, cy, IndicatorUtils.dp2px(getContext(), 8), paint);
        paint.setColor(Color.WHITE);
        // End texts sit 22 dp below the track, each centred on its track end, which trackStart and
        // trackEnd leave room for.
        float ty = cy + IndicatorUtils.dp2px(getContext(), 22);
        if (leftEndText != null) canvas.drawText(leftEndText, s - paint.measureText(leftEndText) / 2, ty, paint);
        if (rightEndText != null) canvas.drawText(rightEndText, e - paint.measureText(rightEndText) / 2, ty, paint);
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        String value = floatProgress ? String.format(Locale.US, "%.1f", progress) : String.valueOf(Math.round(progress));
        // The value is centred over the thumb, 12 dp above the track line.
        canvas.drawText(value, x - paint.measureText(value) / 2, cy - IndicatorUtils.dp2px(getContext(), 12), paint);
    }
}
