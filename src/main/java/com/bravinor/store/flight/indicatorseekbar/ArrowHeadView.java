/*
 * Draws a small filled triangle pointing downward, in a colour set through setColor, at a fixed
 * size of 12 by 7 dp.
 */
package com.bravinor.store.flight.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bravinor.store.lib.ui.indicatorseekbar.IndicatorUtils;

public class ArrowHeadView extends View {

    private final int mWidth;

    private final int mHeight;

    private final Path mPath;

    private final Paint mPaint;

    public ArrowHeadView(Context context) {
        this(context, null);
    }

    public ArrowHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWidth = IndicatorUtils.dp2px(context, 12F);
        mHeight = IndicatorUtils.dp2px(context, 7F);
        mPath = new Path();
        // The corners are top-left, top-right and bottom-centre, so the point sits at the middle
        // of the bottom edge.
        mPath.moveTo(0, 0);
        mPath.lineTo(mWidth, 0);
        mPath.lineTo(mWidth / 2F, mHeight);
        mPath.close();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1F);
    }

    void setColor(int color) {
        mPaint.setColor(color);
        // invalidate() makes the new colour appear on the next draw.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view always reports its fixed pixel size whatever
        // the parent offers.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
