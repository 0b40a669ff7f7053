/*
 * Draws a round dial that shows a numeric value with a unit (degrees Celsius by default) as a
 * gradient arc, a draggable dot on the ring, the value and a title in the centre, and up and down
 * arrow images that step the value by 0.1. The one stored state behind the value is mCurrentAngle:
 * dragging, arrow taps and setProgress all change that angle, and each onDraw turns it back into
 * mCurrentProgress, the percentage and mText. onSizeChanged must run before drawing or touch
 * handling, because it sets the centre, radius, gradient and arrow hit regions that both read.
 * Drag moves and every release report the shown value to one optional listener.
 */
package com.bravinor.store.lib.ui.circleseekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bravinor.store.lib.ui.BitmapUtils;
import com.bravinor.store.lib.ui.ChartUtils;
import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.Utils;

import java.util.Locale;

public class CircleProgressControlView2 extends View {
    private Context mContext;
    private RectF mOval;
    /**
     * 拖动圆点和调高、调低按钮的图片
     */
    private Bitmap mDragBitmap, mUpBitmap, mDownBitmap;
    private Paint mBitmapPaint;
    private Rect mBitmapRect, upRect, downRect;
    private Region mBitmapRegion, upRegion, downRegion;
    private int mLineStrokeWidth, mBlurMaskRadius, mBlurMaskColor, mBlurMaskAlpha;
    private int mCirqueBgColor;
    private Paint mCircleBgPaint, mBlurPaint, mCirquePaint, mCirqueBgPaint;
    private int mRadius, mCenterX, mCenterY;
    /*滑动的百分比大小*/
    private float mCurrentProgressPercent;
    private float mCurrentProgress;
    /**
     * Sweep of the progress arc in degrees, clockwise from the 9 o'clock point; 0 draws no arc and
     * 360 is the whole range. Every shown value is computed from it while drawing.
     */
    private float mCurrentAngle = 0;
    /**
     * The first and last colours match, so the sweep gradient joins without a seam where it wraps.
     */
    private int[] mArcColors = {Color.parseColor("#5dd3a9"), Color.parseColor("#268af8"), Color.parseColor("#5dd3a9")};
    /**
     * lastQuadrant records the quarter of the previous drag point (1 top-right, 2 top-left, 3
     * bottom-left, 4 bottom-right) so updateCurrentAngle can stop the dot wrapping past 0 or 360;
     * only isTouchArc reads the two radii.
     */
    private int lastQuadrant = 1, mMaxValidateTouchArcRadius, mMinValidateTouchArcRadius;
    /**
     * Angle from the previous drag step, seeded from mCurrentAngle on ACTION_DOWN.
     */
    private float lastAngle;
    private boolean mIsTouchOnArc, mIsAnim;
    /*合理范围内进度值*/
    private float mMinProgress, mMaxProgress;
    /*进度文字和单位*/
    private String mText;
    private String mTextUnit = "℃";
    private String mTextTitle = "目标温度";
    private int mTextColor, mTextTitleColor;
    private Paint mTextPaint;
    private Paint mTextTitlePaint;

    public CircleProgressControlView2(Context context) {
        this(context, null);
    }

    public CircleProgressControlView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressControlView2(Context context,
                                      AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer is needed for the BlurMaskFilter in mBlurPaint, which
        // hardware-accelerated drawing does not apply.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mContext = context;
        // initParams must run before initPaint, which reads the stroke width, colours and blur
        // settings it sets.
        initParams();
        initPaint();
        initRegion();

        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.CircleView,
                        defStyleAttr,
                        0);
        // Range and animation flag come from XML attributes, defaulting to 0 to 100 with animation
        // on; setProgressRange and setIsAnim replace them later.
        mMinProgress = typedArray.getInteger(R.styleable.CircleView_min_progress, 0);
        mMaxProgress = typedArray.getInteger(R.styleable.CircleView_max_progress, 100);
        mIsAnim = typedArray.getBoolean(R.styleable.CircleView_is_anim, true);
        typedArray.recycle();

    }

    private void initParams() {
        mLineStrokeWidth = Utils.dip2px(mContext, 1);
        mBlurMaskRadius = Utils.dip2px(mContext, 15);
        mBlurMaskColor = Color.DKGRAY;
        mBlurMaskAlpha = 60;

        mTextColor = Color.parseColor("#202020");
        mTextTitleColor = Color.parseColor("#a0a0a0");
        mCirqueBgColor = Color.parseColor("#e6e6e6");
    }

    private void initPaint() {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mCircleBgPaint = new Paint();
        mCircleBgPaint.setColor(Color.WHITE);
        mCircleBgPaint.setAntiAlias(true);

        mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlurPaint.setColor(mBlurMaskColor);
        mBlurPaint.setAlpha(mBlurMaskAlpha);
        mBlurPaint.setMaskFilter(new BlurMaskFilter(mBlurMaskRadius, BlurMaskFilter.Blur.NORMAL));
        mBlurPaint.setAntiAlias(true);

        mCirqueBgPaint = new Paint();
        mCirqueBgPaint.setStrokeWidth(Utils.dip2px(mContext, mLineStrokeWidth));
        mCirqueBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mCirqueBgPaint.setColor(mCirqueBgColor);
        mCirqueBgPaint.setStyle(Paint.Style.STROKE);
        mCirqueBgPaint.setAntiAlias(true);

        mCirquePaint = new Paint();
        mCirquePaint.setStrokeWidth(Utils.dip2px(mContext, mLineStrokeWidth));
        mCirquePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirquePaint.setStyle(Paint.Style.STROKE);
        mCirquePaint.setDither(true);
        mCirquePaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Utils.dip2px(mContext, 30));

        mTextTitlePaint = new Paint();
        mTextTitlePaint.setColor(mTextTitleColor);
        mTextTitlePaint.setAntiAlias(true);
        mTextTitlePaint.setTextSize(Utils.dip2px(mContext, 12));

        mBitmapPaint = new Paint();
        mBitmapPaint.setDither(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setAntiAlias(true);

        // Icons are loaded once and passed to BitmapUtils with 30 by 30 dp for the dot and 18 by 8
        // dp for each arrow; onSizeChanged reads the resulting sizes for the radius and arrow
        // rectangles.
        mDragBitmap = BitmapUtils.getBitmap(mContext, R.drawable.ic_circle_dot);
        mDragBitmap = BitmapUtils.conversionBitmap(mDragBitmap, Utils.dip2px(mContext, 30), Utils.dip2px(mContext, 30));
        mOval = new RectF();
        mUpBitmap = BitmapUtils.getBitmap(mContext, R.drawable.ic_circle_up);
        mUpBitmap = BitmapUtils.conversionBitmap(mUpBitmap, Utils.dip2px(mContext, 18), Utils.dip2px(mContext, 8));
        mDownBitmap = BitmapUtils.getBitmap(mContext, R.drawable.ic_circle_down);
        mDownBitmap = BitmapUtils.conversionBitmap(mDownBitmap, Utils.dip2px(mContext, 18), Utils.dip2px(mContext, 8));
    }

    private void initRegion() {
        upRegion = new Region();
        downRegion = new Region();
        mBitmapRegion = new Region();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleBg(canvas);
        drawCirqueBg(canvas);
        drawCirque(canvas);
        drawText(canvas);
        drawTitleText(canvas);
        drawDragBitmap(canvas);
        drawArrowBitmap(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts on the dot arms dragging; lastAngle is seeded so the
                // quadrant guards compare against the dot's current angle. This branch returns
                // without reaching the invalidate call below.
                if (mBitmapRegion.contains((int) x, (int) y)) {
                    mIsTouchOnArc = true;
                    lastAngle = mCurrentAngle;
                    updateCurrentAngle(x, y);
                    return true;
                    //判断是否点到调高按钮
                } else if (upRegion.contains((int) x, (int) y)) {
                    // An arrow tap steps by 0.1 only if the result stays in range, so a tap at a
                    // limit is ignored rather than throwing in setPrivateProgress. With range 0 to
                    // 100 and value 20.0 the angle becomes 20.1 / 100 * 360 = 72.36, which
                    // drawText turns back into 20.1.
                    if (mCurrentProgress + 0.1 <= mMaxProgress) {
                        setPrivateProgress(mCurrentProgress + 0.1f);
                    }
                    //判断是否点到调低按钮
                } else if (downRegion.contains((int) x, (int) y)) {
                    if (mCurrentProgress - 0.1 >= mMinProgress) {
                        setPrivateProgress(mCurrentProgress - 0.1f);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that began on the dot moves it. The value sent out is parsed from
                // mText with the unit removed, and mText comes from the last drawText, so it
                // reflects the angle as last drawn, not the one just computed.
                if (mIsTouchOnArc) {
                    updateCurrentAngle(x, y);
                    if (mOnCircleProgressChangeListener != null)
                        mOnCircleProgressChangeListener.onChange(mMinProgress, mMaxProgress, Float.parseFloat(mText.replace(mTextUnit, "")));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release ends any drag and notifies the listener whether or not a drag or arrow
                // tap happened.
                mIsTouchOnArc = false;
                if (mOnCircleProgressChangeListener != null)
                    mOnCircleProgressChangeListener.onChange(mMinProgress, mMaxProgress, Float.parseFloat(mText.replace(mTextUnit, "")));
                break;
        }

        // The redraw makes drawText refresh mCurrentProgress and mText; returning true keeps this
        // view receiving the rest of the gesture.
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The radius leaves room for half the stroke and half the dot, so the dot stays inside the
        // view at any angle: for 500 by 500 px with a 3 px stroke and a 90 px dot it is 250 - 1 -
        // 45 = 204.
        mCenterX = w / 2;
        mCenterY = h / 2;
        mRadius = Math.min(mCenterX, mCenterY) - (mLineStrokeWidth / 2) - (mDragBitmap.getWidth() / 2);

        mOval.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);

        // The gradient is centred on the dial, so colour follows angle around the ring.
        mCirquePaint.setShader(new SweepGradient(mCenterX, mCenterY, mArcColors, null));

        // The touch ring extends three quarters of a dot width either side of the circle.
        mMinValidateTouchArcRadius =
                (int) (mRadius - (mDragBitmap.getWidth() / 2) * 1.5f);
        mMaxValidateTouchArcRadius =
                (int) (mRadius + (mDragBitmap.getWidth() / 2) * 1.5f);

        //设置调高位置和响应识别区域
        upRect = new Rect(mCenterX - (mUpBitmap.getWidth() / 2), mCenterY / 2 - mUpBitmap.getHeight(),
                mCenterX + (mUpBitmap.getWidth() / 2), mCenterY / 2);

        // The up arrow is centred horizontally with its bottom edge at mCenterY / 2, a quarter of
        // the way down (y = 125 for height 500), and its tap region reaches 10 px past each side
        // of the image.
        Rect upRegionRect = new Rect(upRect.left - 10, upRect.top - 10, upRect.right + 10, upRect.bottom + 10);
        upRegion.set(upRegionRect);

        //设置调低位置和响应识别区域
        downRect = new Rect(mCenterX - (mDownBitmap.getWidth() / 2), (mCenterY / 2) * 3,
                mCenterX + (mDownBitmap.getWidth() / 2), (mCenterY / 2) * 3 + mDownBitmap.getHeight());

        // The down arrow's top edge is at (mCenterY / 2) * 3, three quarters of the way down (y =
        // 375 for height 500), with the same 10 px tap margin.
        Rect downRegionRect = new Rect(downRect.left - 10, downRect.top - 10, downRect.right + 10, downRect.bottom + 10);
        downRegion.set(downRegionRect);

    }

    /**
     * 画一层模糊底衬,因mBlurPaint的作用，effect以外部分也会有淡淡的影子
     */
    private void drawBlurBg(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY,
                mRadius + Utils.dip2px(mContext, 5), mBlurPaint);
    }

    private void drawCircleBg(Canvas canvas) {
        canvas.drawCircle(mCenterX, getHeight() / 2, mRadius, mCircleBgPaint);
    }

    private void drawCirqueBg(Canvas canvas) {
        // Full 360 degree grey track under the progress arc.
        canvas.drawArc(mOval, 0, 360, false, mCirqueBgPaint);
    }

    private void drawCirque(Canvas canvas) {
        // The arc starts at 180 degrees, the left point, since Android measures angles clockwise
        // from 3 o'clock, and sweeps clockwise by mCurrentAngle.
        if (mCurrentAngle != 0)
            canvas.drawArc(mOval, 180, mCurrentAngle, false, mCirquePaint);
    }

    private void drawText(Canvas canvas) {
        // 360 degrees span max - min units. With range 0 to 100 an angle of 135 gives 135 / 3.6 +
        // 0 = 37.5, a percentage of 0.375 and the text "37.5℃"; the US locale keeps the dot
        // decimal that onTouchEvent parses back.
        mCurrentProgress = (mCurrentAngle / (360 / (mMaxProgress - mMinProgress))) + mMinProgress;
        mCurrentProgressPercent = (mCurrentProgress - mMinProgress) / (1.0f * (mMaxProgress - mMinProgress));
        mText = String.format(Locale.US, "%.1f", mCurrentProgress) + mTextUnit;
        // The value is centred horizontally with its baseline 5 dp above centre; the title's
        // baseline sits 15 dp below centre.
        canvas.drawText(mText,
                getWidth() / 2 - mTextPaint.measureText(mText) / 2,
                getHeight() / 2 - Utils.dip2px(mContext, 5), mTextPaint);
    }

    private void drawTitleText(Canvas canvas) {
        // A null title from setUnitAndTitle hides it.
        if (mTextTitle != null)
            canvas.drawText(mTextTitle,
                    getWidth() / 2 - mTextTitlePaint.measureText(mTextTitle) / 2,
                    getHeight() / 2 + Utils.dip2px(mContext, 15), mTextTitlePaint);
    }

    private void drawDragBitmap(Canvas canvas) {
        // The point ChartUtils returns for the current angle from 180 degrees becomes the dot's
        // centre.
        PointF point = ChartUtils.calcArcEndPointXY(
                mCenterX,
                mCenterY,
                mRadius,
                mCurrentAngle,
                180
        );
        int left = (int) (point.x) - mDragBitmap.getWidth() / 2,
                top = (int) (point.y) - mDragBitmap.getHeight() / 2;

        //dot 按钮
        mBitmapRect = new Rect(
                (int) (point.x) - mDragBitmap.getWidth() / 2,
                (int) (point.y) - mDragBitmap.getHeight() / 2,
                (int) (point.x) + mDragBitmap.getWidth() / 2,
                (int) (point.y) + mDragBitmap.getHeight() / 2
        );

        // The drag hit region follows the dot on every draw, so ACTION_DOWN is tested against
        // where the dot was last drawn.
        mBitmapRegion.set(mBitmapRect);
        canvas.drawBitmap(mDragBitmap, left, top, mBitmapPaint);
    }

    /**
     * Uses the rectangles set in onSizeChanged, so it relies on that having run first.
     */
    private void drawArrowBitmap(Canvas canvas) {
        //调高按钮
        canvas.drawBitmap(mUpBitmap, upRect.left, upRect.top, mBitmapPaint);
        //调低按钮
        canvas.drawBitmap(mDownBitmap, downRect.left, downRect.top, mBitmapPaint);
    }

    /**
     * Exact specs are used as given; otherwise the size is 165 dp, capped by the limit under
     * AT_MOST and unchanged under UNSPECIFIED. Width and height are measured separately, so the
     * view need not be square.
     */
    private int measure(int origin) {
        int result;
        int mode = MeasureSpec.getMode(origin);
        int val = MeasureSpec.getSize(origin);
        if (mode == MeasureSpec.EXACTLY) {
            result = val;
        } else {
            result = Utils.dip2px(mContext, 165);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, val);
            }
        }
        return result;
    }

    /**
     * Maps a touch point to an angle clockwise from the left point: 0 at 9 o'clock, 90 at 12, 180
     * at 3, 270 at 6. For 100 px right of and 100 px above centre, atan(100 / 100) = 45, plus 90,
     * gives 135.
     */
    private void updateCurrentAngle(float x, float y) {
        float absX = x - mCenterX;
        float absY = y - mCenterY;
        //在滑动点落在第一象限
        if (absX >= 0 && absY <= 0 &&
                lastQuadrant != 3 && lastAngle > 0)
        {
            // Top-right quarter, 90 at the top to 180 at the right; skipped while held at full
            // (lastQuadrant 3) or at zero (lastAngle 0), so the dot cannot jump across the left
            // point.
            mCurrentAngle = (float) Math.toDegrees(Math.atan(absX / (absY * -1))) + 90;
            lastQuadrant = 1;
        }
        //在滑动点落在第二象限
        if (absX <= 0 && absY <= 0) {
            // Top-left quarter, 0 at the left to 90 at the top. Arriving from 270 or more means
            // the finger passed the left point clockwise, so the angle holds at 359 rather than
            // wrapping near 0.
            mCurrentAngle = (float) Math.toDegrees(Math.atan((absY * -1) / (absX * -1)));
            if (lastAngle >= 270) {
                mCurrentAngle = 359f;
                lastQuadrant = 3;
            } else {
                lastQuadrant = 2;
            }
        }
        //在滑动点落在第三象限
        if (absX <= 0 && absY >= 0) {
            // Bottom-left quarter, 270 at the bottom to 360 at the left. Arriving from below 90
            // means the finger crossed the left point counterclockwise, so the angle holds at 0
            // rather than jumping near 360.
            mCurrentAngle = (float) Math.toDegrees(Math.atan((absX * -1) / absY)) + 270;
            if (lastAngle < 90) {
                mCurrentAngle = 0f;
                lastQuadrant = 2;
            } else {
                lastQuadrant = 3;
            }
        }
        //在滑动点落在第四象限
        if (absX >= 0 && absY >= 0 && lastQuadrant != 2 && lastAngle < 359.9f) {
            // Bottom-right quarter, 180 at the right to 270 at the bottom; skipped after a
            // top-left point (including the hold at 0) or near 360. The four checks are separate
            // ifs, so a point on an axis can match several and the last match wins.
            mCurrentAngle = (float) Math.toDegrees(Math.atan(absY / absX)) + 180;
            lastQuadrant = 4;
        }
        // Kept so the next call can detect a crossing of the left point.
        lastAngle = mCurrentAngle;
    }

    private boolean isTouchArc(float x, float y) {
        double mTouchRadius = getTouchRadius(x, y);
        return mTouchRadius >= mMinValidateTouchArcRadius &&
                mTouchRadius <= mMaxValidateTouchArcRadius;
    }

    private double getTouchRadius(float x, float y) {
        return Math.hypot(x - getWidth() / 2, y - getHeight() / 2);
    }

    /**
     * 设置进度
     */
    public void setProgress(float current) {
        // Out-of-range values throw rather than being clamped. With range 16 to 30, 23 gives (23 -
        // 16) / 14 * 360 = 180, half the ring.
        if (current < mMinProgress || current > mMaxProgress)
            throw new RuntimeException("set progress out of range");
        float mTempAngle = (current - mMinProgress) / (mMaxProgress - mMinProgress) * 360;
        // When animated, the arc always grows from 0 to the target over 1.5 s, not from the
        // current angle.
        if (mIsAnim) startAnim(mTempAngle);
        else {
            mCurrentAngle = mTempAngle;
            // postInvalidate lets this be called from a thread other than the UI thread.
            postInvalidate();
        }
    }

    /**
     * Arrow-tap path: the same range check and angle formula as setProgress, but never animated.
     */
    private void setPrivateProgress(float current) {
        if (current < mMinProgress || current > mMaxProgress)
            throw new RuntimeException("set progress out of range");
        mCurrentAngle = (current - mMinProgress) / (mMaxProgress - mMinProgress) * 360;

        postInvalidate();
    }

    /**
     * 返回当前进度值
     */
    public float getCurrentProgress() {
        // Set by the last drawText, so right after setProgress or a range change it keeps the old
        // value until the view redraws.
        return mCurrentProgress;
    }

    /**
     * 返回当前进度的百分比，如传入库的wheel为0~100，
     * 当前进度为50，则返回0.5
     */
    public float getProgressPercent() {
        return mCurrentProgressPercent;
    }

    private void startAnim(float angle) {
        // Each call starts its own animator; this code does not cancel an earlier one.
        ValueAnimator anim = ValueAnimator.ofFloat(0, angle);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(1500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAngle = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        anim.start();
    }


    public void setIsAnim(boolean isAnim) {
        this.mIsAnim = isAnim;
    }


    /**
     * 设置合理进度范围,最小进度默认为0
     */
    public void setProgressRange(final float min, final float max) {
        // Equal bounds are rejected because drawText and setProgress divide by max - min. The
        // angle is kept and nothing here redraws, so the shown value is remapped on the next draw:
        // 180 degrees reads 50 on 0 to 100 and 25 on 0 to 50.
        if (min >= max) throw new RuntimeException("progress range anomaly");
        mMinProgress = min;
        mMaxProgress = max;
    }

    /**
     * 设置单位和title
     */
    public void setUnitAndTitle(String unit, String title) {
        // The unit is appended in drawText and stripped before parsing in onTouchEvent; neither
        // change triggers a redraw here.
        mTextUnit = unit;
        mTextTitle = title;
    }

    /**
     * 监听MOVE和UP事件
     */
    public void setOnTextFinishListener(OnCircleProgressChangeListener listener) {
        // One listener is held; a new one replaces the old.
        mOnCircleProgressChangeListener = listener;
    }

    public interface OnCircleProgressChangeListener {
        /**
         * Receives the range and the shown value, parsed from the displayed text, on each drag
         * move and each release.
         */
        void onChange(float minProgress, float maxProgress, float currentProgress);
    }

    private OnCircleProgressChangeListener mOnCircleProgressChangeListener;
}
