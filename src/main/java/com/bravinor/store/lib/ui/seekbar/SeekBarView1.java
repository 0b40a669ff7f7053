/*
 * Draws a horizontal push-rod style bar whose thumb position maps a progress from -500 to +500
 * across the measured width. The track is drawn as a selected part left of the thumb and an
 * unselected part right of it. The view also keeps the leftmost and rightmost thumb positions
 * drawn since the last initMaxMin reset and draws a marker at each. The drawables and their
 * intrinsic sizes are loaded once in init. onMeasure fixes the travel distance and places the
 * thumb again from the stored progress, so setProgress can be called before or after layout.
 */
package com.bravinor.store.lib.ui.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bravinor.store.lib.ui.R;

import java.math.BigDecimal;

/**
 * 推杆式seekbar
 * 数据范围：-500-+500
 */
public class SeekBarView1 extends View {
    /**
     * 日志TAG
     */
    private static final String tag = "TwoWaysSeekBar";
    /* 保存状态 */
    private static final int[] STATE_NORMAL = {};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed,
            android.R.attr.state_window_focused};

    // ***********************************************************************************************
    // 实例变量
    // ***********************************************************************************************
    /**
     * 滑动条背景，未选择的背景
     */
    private Drawable notScrollBarBg;
    /**
     * 滑动条背景，已选择的背景
     */
    private Drawable hasScrollBarBg;
    /**
     * 滑块背景
     */
    private Drawable mThumb;
    /**
     * 进度位置指标
     */
    private Drawable mPositionLeft;
    /**
     * 进度位置指标
     */
    private Drawable mPositionRigth;
    private int mThumbWidth;
    private int mThumbHeight;
    /**
     * 位置指标宽度
     */
    private int mPositionWith;
    /**
     * 位置指标高度
     */
    private int mPositionHeight;
    /**
     * MSeekBar的宽度和高度
     */
    private int mSeekBarWidth;
    private int mSeekBarHeight;
    /**
     * 滑块X坐标偏移量
     */
    private double mThumbOffset = 0;
    /**
     * 默认滑块X坐标偏移量
     */
    private double mDefaultThumbOffSet = 0;
    /**
     * 滑块Y坐标偏移量
     */
    private int mThumbMarginTop = 0;
    /**
     * 表示滑块的移动范围（mSeekBarWidth-mThumbWidth）
     */
    private int mDistance = 0;
    private Context context = null;
    /**
     * 存储左最小值X位置
     */
    private int minXLimit = 1500;
    /**
     * 存储左最大值X位置
     */
    private int maxXValue = 0;
    /**
     * 存储右最小值W位置
     */
    private int minWValue = 1500;
    /**
     * 存储右最大值W位置
     */
    private int maxWValue = 0;
    /**
     * 拖动条监听
     */
    private OnSeekBarChangeListener mSeekBarChangeListener;

    // ***********************************************************************************************
    // 实现方法
    // ***********************************************************************************************
    public SeekBarView1(Context context, AttributeSet attrs, int defStyleAttr) {
        // Both shorter constructors chain here, so init runs once per instance.
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public SeekBarView1(Context context) {
        this(context, null);
        this.context = context;
    }

    public SeekBarView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * 初始化
     */
    public void init() {
        Resources res = getResources();

        notScrollBarBg = res.getDrawable(R.drawable.seekbar_background);
        hasScrollBarBg = res.getDrawable(R.drawable.seekbar_first_ground);
        mThumb = res.getDrawable(R.drawable.ic_seek_bar_position);
        mPositionLeft = res.getDrawable(R.drawable.ic_seek_bar_min_max);
        mPositionRigth = res.getDrawable(R.drawable.ic_seek_bar_min_max);

        // The track width is replaced by the measured width in onMeasure; the track height stays
        // the drawable's intrinsic height.
        mSeekBarWidth = notScrollBarBg.getIntrinsicWidth();
        mSeekBarHeight = notScrollBarBg.getIntrinsicHeight();
        // 获取滑块的宽度和高度
        mThumbWidth = mThumb.getIntrinsicWidth();
        mThumbHeight = mThumb.getIntrinsicHeight();

        mPositionWith = mPositionLeft.getIntrinsicWidth();
        mPositionHeight = mPositionLeft.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        mSeekBarWidth = width;
        // 计算滑块的X坐标有效移动范围
        mDistance = mSeekBarWidth - mThumbWidth;

        // Example: width 300 and thumb 20 give a distance of 280. Progress 0 puts the center at
        // 0.5*280+10 = 150, -500 puts it at 10 and +500 at 290.
        mThumbOffset = formatDouble(((mDefaultThumbOffSet + 500.00) / 1000.00) * mDistance + mThumbWidth / 2);

        // The height is the thumb height plus the top margin, whatever height spec the parent
        // gives.
        setMeasuredDimension(width, mThumbHeight + mThumbMarginTop);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb box is centred on mThumbOffset. The marker boxes use the marker size and are
        // centred vertically on the thumb.
        int x1 = (int) mThumbOffset - mThumbWidth / 2;
        int y1 = mThumbMarginTop;
        int x2 = (int) mThumbOffset + mThumbWidth / 2;
        int y2 = mThumbMarginTop + mThumbHeight;

        int x3 = (int) mThumbOffset - mPositionWith / 2;
        int y3 = mThumbHeight / 2 - mPositionHeight / 2;
        int x4 = (int) mThumbOffset + mPositionWith / 2;
        int y4 = mThumbHeight / 2 + mPositionHeight / 2;

        // 设置滑动条位置
        int xx1 = y1 + mThumbHeight / 2 - mSeekBarHeight / 2;
        int yy1 = xx1 + mSeekBarHeight;

        // 设置滑动未选择部分条背景
        notScrollBarBg.setBounds((int) mThumbOffset, xx1,
                mSeekBarWidth - mThumbWidth / 2, yy1);
        notScrollBarBg.draw(canvas);

        // 设置滑动已选择部分条背景
        hasScrollBarBg.setBounds(mThumbWidth / 2, xx1, (int) mThumbOffset, yy1);
        hasScrollBarBg.draw(canvas);

        // 设置左绘制位置指标，用于显示最小值
        mPositionLeft.setBounds(getMinX(x3), y3, getMinW(x4), y4);
        mPositionLeft.draw(canvas);

        // 设置右绘制位置指标，用于显示最大值
        mPositionRigth.setBounds(getMaxX(x3), y3, getMaxW(x4), y4);
        mPositionRigth.draw(canvas);

        // 设置滑块位置
        mThumb.setBounds(x1, y1, x2, y2);
        mThumb.draw(canvas);
    }

    /**
     * 刷新
     */
    private void refresh() {
        invalidate();
    }

    /**
     * 设置进度位置
     */
    public void setProgress(double progress) {
        this.mDefaultThumbOffSet = progress;
        // Before the first measure mDistance is 0, so the thumb sits at the left limit until
        // onMeasure recomputes it from mDefaultThumbOffSet. Values outside -500..500 are not
        // clamped and place the thumb beyond the travel range.
        mThumbOffset = formatDouble(((progress + 500.00) / 1000.00) * mDistance )+ mThumbWidth / 2;
        // 手动不回调
        refresh();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mSeekBarChangeListener = listener;
    }

    /**
     * 滑动条变化回调
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarView1 seekBar, double progress);
        void onProgressBefore();
        void onProgressAfter();
    }

    /**
     * 得到左离X位置
     */
    private int getMinX(int x) {
        // Each of these getters updates its running extreme as a side effect of drawing, so the
        // markers only move outward until initMaxMin.
        minXLimit = x < minXLimit ? x : minXLimit;
        return minXLimit;
    }

    /**
     * 得到右离X位置
     */
    private int getMaxX(int x) {
        maxXValue = x > maxXValue ? x : maxXValue;
        return maxXValue;
    }

    /**
     * 得到左离W位置
     */
    private int getMinW(int x) {
        minWValue = x < minWValue ? x : minWValue;
        return minWValue;
    }

    /**
     * 得到右离W位置
     */
    private int getMaxW(int x) {
        maxWValue = x > maxWValue ? x : maxWValue;
        return maxWValue;
    }

    /**
     * 清理最大最小值
     */
    public void initMaxMin() {
        // Restores the start values so the next draw puts both markers on the current thumb
        // position.
        minXLimit = 1500;
        minWValue = 1500;
        maxXValue = 0;
        maxWValue = 0;

        refresh();
    }


    /**
     * 画布宽
     */
    private int measureWidth(int measureSpec) {
        // Returns the spec size for every mode, so wrap_content takes the width the parent makes
        // available.
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        return size;
    }
    /**
     * 画布高
     */
    private int measureHeight(int measureSpec) {
        // Keeps an exact height and uses 100 for AT_MOST and UNSPECIFIED specs.
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            size = 100;
        } else if (mode == MeasureSpec.EXACTLY) {
        } else {
            size = 100;
        }
        return size;
    }

    public static double formatDouble(double s) {
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP then rounds to two
        // places, so 150.125 becomes 150.13.
        BigDecimal bd = new BigDecimal(s);  // 构造BigDecimal类型转换
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // 设置精度为2
        return bd.doubleValue();
    }
}
