/*
 * Draws a vertical progress bar as two line segments along the view's horizontal center, one in
 * the track colour and one in the progress colour. The segments meet at a y derived from a
 * progress value between 0 and 100. The width, colour and progress setters update the shared
 * paints or fields and invalidate, and setProgress also notifies the listener. The direction flag
 * decides which end the progress segment grows from.
 */
package com.bravinor.store.lib.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;

/**
 * Description：垂直滑动进度的 SeekBar
 */
public class SeekBarVerticalView extends View {


    private static final String TAG = "SeekBarVerticalView";

    /**
     * 默认半径
     */
    private int pointRadius = 2;
    /**
     * 圆的颜色
     */
    private int pointColor = 0xff4488c7;

    /**
     * 默认线的宽度
     */
    private int lineWidth = 4;
    /**
     * 默认线的颜色
     */
    private int lineColor = 0xffffffff;
    /**
     * 决定进度线绘制的方向
     */
    private boolean isForward = true;


    /**
     * Paint for the track segment; lineProgressPaint draws the progress segment. Both use
     * lineWidth as their stroke width.
     */
    private Paint linePaint;
    private Paint lineProgressPaint;

    public SeekBarVerticalView(final Context context) {
        super(context);
        initPain();

    }

    public SeekBarVerticalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPain();
    }

    public SeekBarVerticalView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPain();
    }

    private void initPain() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        lineProgressPaint = new Paint();
        lineProgressPaint.setAntiAlias(true);
        lineProgressPaint.setStyle(Paint.Style.FILL);
        lineProgressPaint.setStrokeWidth(lineWidth);
        lineProgressPaint.setColor(pointColor);
    }

    /**
     * 设置宽度
     */
    public void setLineHeight(final int height) {
        // Width and radius are stored and the new width is applied to the paints.
        if (height <= 0) {
            throw new IllegalArgumentException("height 不可以小于等于0");
        }
        this.lineWidth = height;
        this.pointRadius = height / 2;
        linePaint.setStrokeWidth(lineWidth);
        lineProgressPaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    /**
     * 设置颜色
     */
    public void setLineColor(@ColorRes int colorId) {
        // The resource is resolved to a color and, like setPointColor, applied to the paint.
        this.lineColor = getResources().getColor(colorId);
        linePaint.setColor(lineColor);
        invalidate();
    }

    /**
     * 设置滑动点的颜色
     */
    public void setPointColor(@ColorRes int colorId) {
        this.pointColor = getResources().getColor(colorId);
        lineProgressPaint.setColor(pointColor);
        invalidate();
    }


    private final float PROGRESS_MIN = 0;
    private final float PROGRESS_MAX = 100;
    /**
     * 当前的 进度
     */
    private float progress = 0;

    /**
     * 设置当前的进度
     *
     * @param progress 0 <= progress <= 100
     */
    public void setProgress(final float progress) {
        // Values outside 0 to 100 throw instead of being clamped. The listener is called right
        // after invalidate, also for calls made in code, so a listener that calls setProgress
        // would re-enter this method.
        if (progress < PROGRESS_MIN || progress > PROGRESS_MAX) {
            throw new IllegalArgumentException("progress 不可以小于0 或大于100");
        }
        this.progress = progress;
        invalidate();
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged(this, progress);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(View view, float progress);
    }

    public OnProgressChangedListener progressChangedListener;

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    /**
     * Only stores the flag; the new direction shows on the next redraw, for example after
     * setProgress.
     */
    public void setForward(final boolean forward) {
        isForward = forward;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (isForward) {
            // Forward: the track runs from the split down to the bottom, and the progress colour
            // from the top to the split. With height 200 and progress 25 the split is at y 150.
            // The x is width/2 in integer division, so a width of 9 gives x 4.
            canvas.drawLine(getWidth() / 2, getCy(), getWidth() / 2, getHeight(), linePaint);
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getCy(), lineProgressPaint);
        } else {
            // Reverse: the track runs from the top to the split, and the progress colour from the
            // bottom up to it. Height 200 and progress 25 put the split at y 50.
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getCy(), linePaint);
            canvas.drawLine(getWidth() / 2, getHeight(), getWidth() / 2, getCy(), lineProgressPaint);
        }
    }

    /**
     * 获取 滑块 所在的 Y
     */
    private float getCy() {
        // Maps progress to y as a fraction of the view height, measured from the bottom when
        // forward and from the top in reverse. Before layout the height is 0, so every progress
        // maps to y 0.
        float height = getHeight();
        if (height < 0) {
            throw new IllegalArgumentException("TouchProgressView 宽度不可以小于 2 倍 pointRadius");
        }
        if (isForward) {
            return getHeight() - height / 100 * progress;
        } else {
            return height / 100 * progress;
        }
    }
}
