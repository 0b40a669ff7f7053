/*
 * Draws a percentage bar: a grey track, a blue fill in proportion to progress, and the number with
 * a percent sign centred on top. setProgress clamps the value to 0..100 and requests a redraw.
 * onDraw derives every size from the view's current width and height.
 */
package com.bravinor.store.lib.ui.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal progress bar (0..100) with the percentage written on it. */
public class LinProgressView extends View {
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinProgressView(Context context) {
        this(context, null);
    }

    public LinProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate rather than invalidate, so progress may be set from a background thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (200 * d), widthMeasureSpec),
                resolveSize((int) (20 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(51, 153, 255));
        // Fill width: width 300 and progress 40 give 120 px. The float division keeps the
        // fractions.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        paint.setColor(Color.WHITE);
        // Text height follows the bar height (70 %), with the baseline at 80 % of the height so
        // the digits sit inside the bar.
        paint.setTextSize(getHeight() * 0.7f);
        String text = progress + "%";
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() * 0.8f, paint);
    }
}
