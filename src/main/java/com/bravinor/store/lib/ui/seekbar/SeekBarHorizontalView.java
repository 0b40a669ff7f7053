/*
 * Draws a horizontal line across its width at mid-height, split at a point proportional to
 * progress (0..100): the progressed part in the point color and the rest in the line color.
 * isForward picks whether progress grows from the left edge or the right. setProgress validates
 * and stores the value, requests a redraw and notifies an optional listener. The height and color
 * setters update the shared paints and redraw.
 */
package com.bravinor.store.lib.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;

public class SeekBarHorizontalView extends View {



    private static final String TAG = "SeekBarHorizontalView";

    private Paint linePaint;
    private Paint lineProgressPaint;

    private int pointRadius = 2;
    private int pointColor = 0xff4488c7;
    private int lineHeight = 4;
    private int lineClor = 0xffffffff;

    /**
     * Read by both onDraw and getCx, so they agree on which edge progress starts from.
     */
    private boolean isForward = true;

    private float progress = 0;

    private final float PROGRESS_MIN = 0;
    private final float PROGRESS_MAX = 100;

    public OnProgressChangedListener progressChangedListener;



    public SeekBarHorizontalView(Context context) {
        super(context);
        initPain();
    }

    public SeekBarHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPain();
    }

    public SeekBarHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPain();
    }

    /**
     * Builds the paints; setLineHeight, setLineColor and setPointColor update them later.
     */
    private void initPain() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setColor(lineClor);

        lineProgressPaint = new Paint();
        lineProgressPaint.setAntiAlias(true);
        lineProgressPaint.setStyle(Paint.Style.FILL);
        lineProgressPaint.setStrokeWidth(lineHeight);
        lineProgressPaint.setColor(pointColor);
    }


    /**
     * 设置高度
     */
    public void setLineHeight(int height) {
        if(height<=0) {
            throw  new IllegalArgumentException("height 不可以小于等于0");
        }

        this.lineHeight = height;
        pointRadius = height/2;
        linePaint.setStrokeWidth(lineHeight);
        lineProgressPaint.setStrokeWidth(lineHeight);
        invalidate();
    }


    /**
     * 圆线颜色
     */
    public void setLineColor(@ColorRes int color){
        // color is a resource id resolved through getResources(), not an ARGB value.
        this.lineClor = getResources().getColor(color);
        linePaint.setColor(lineClor);
        invalidate();
    }

    public void setPointColor(@ColorRes int color) {
        this.pointColor = getResources().getColor(color);
        lineProgressPaint.setColor(pointColor);
        invalidate();
    }

    public void setProgress(float progress) {
        // Both bounds are inclusive, so 0 and 100 are accepted.
        if(progress<PROGRESS_MIN || progress > PROGRESS_MAX) {
            throw new IllegalArgumentException("progress 不可以小于0 或大于100");
        }

        this.progress = progress;
        invalidate();
        // The listener runs synchronously after invalidate, on every call, even when the value is
        // unchanged.
        if(progressChangedListener!=null) {
            progressChangedListener.onProgressChanged(this,progress);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressChangedListener = listener;
    }

    public void setForward(boolean state){
        // No invalidate here, so the new direction shows on the next redraw, such as the one
        // setProgress requests.
        isForward=state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // For example, with width 200 and progress 25, forward draws the progressed part from 0 to
        // 50 and the rest from 50 to 200; reversed, cx is 150 and the progressed part runs from
        // 200 to 150.
        if(isForward){
            canvas.drawLine(getCx(),(float) (getHeight()/2),(float) (getWidth()),(float)(getHeight()/2), linePaint);
            canvas.drawLine(0,(float) (getHeight()/2),getCx(),(float)(getHeight()/2), lineProgressPaint);
        } else {
            canvas.drawLine(getCx(),(float) (getHeight()/2),(float) (0),(float)(getHeight()/2), linePaint);
            canvas.drawLine((float) (getWidth()),(float) (getHeight()/2),getCx(),(float)(getHeight()/2), lineProgressPaint);
        }

    }


    private float getCx() {
        float width = getWidth();
        if(width < 0){
            throw  new IllegalArgumentException("TouchProgressView 宽度不可以小于 2 倍 pointRadius");
        }

        // Split point in pixels: width scaled by progress/100, measured from the right edge when
        // not forward.
        if(isForward) {
            return width / 100f * progress;
        } else {
            return (float) getWidth() - width / 100f * progress;
        }

    }

    public interface OnProgressChangedListener {
        void onProgressChanged(View view, float progress);
    }

}
