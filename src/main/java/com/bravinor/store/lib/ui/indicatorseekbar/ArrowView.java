/*
 * Draws a filled, downward-pointing triangle of fixed size as the indicator arrow. The triangle
 * path is built once in the constructor from a 12dp width and 7dp height, onMeasure always reports
 * that size, and setColor changes the paint and redraws.
 */
package com.bravinor.store.lib.ui.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指示器箭头
 */
public class ArrowView extends View {

    private final Paint mPaint;
    private final Path mPath;
    private final int mWidth;
    private final int mHeight;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWidth = IndicatorUtils.dp2px(context, 12);
        mHeight = IndicatorUtils.dp2px(context, 7);
        mPath = new Path();
        // The path runs from the top-left corner to the top-right corner, then down to the bottom
        // middle, where the point of the arrow is; at 12dp wide that is 6dp across.
        mPath.moveTo(0, 0);
        mPath.lineTo(mWidth, 0);
        mPath.lineTo(mWidth / 2f, mHeight);
        mPath.close();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
    }

    /**
     * This setter is visible only inside the package; invalidate makes the arrow redraw in the new
     * color.
     */
    void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always exactly the triangle's
        // size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

}
