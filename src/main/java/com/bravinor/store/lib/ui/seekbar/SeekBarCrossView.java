/*
 * Shows two short input values on a cross of bars inflated from seek_bar_cross_layout, with a
 * movable image in a center frame. setHorizontalValue and setVerticalValue each record a new
 * extreme in the min/max fields and labels, split the value around 1500 into progress on the two
 * bars of their axis, then clamp and store it. Each then places the image from both stored values.
 * setReverse flips the vertical mapping, and initMaxAndMin restarts extreme tracking.
 */
package com.bravinor.store.lib.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

/**
 * 纵横版本
 */
public class SeekBarCrossView extends FrameLayout {

    TextView tvHorizontalStart;
    TextView tvHorizontalEnd;
    SeekBarHorizontalView sbHorizontalStart;
    SeekBarHorizontalView sbHorizontalEnd;

    TextView tvVerticalTop;
    TextView tvVerticalBottom;
    SeekBarVerticalView sbVerticalTop;
    SeekBarVerticalView sbVerticalBottom;
    ImageView imageCenter;
    FrameLayout frameLayout;

    /**
     * Extremes seen so far; they start at 1500, the split point between an axis's two bars, so the
     * first value on either side of it updates a label.
     */
    int horizontalMax = 1500;
    int horizontalMin  = 1500;
    int verticalMax = 1500;
    int verticalMin = 1500;

    /**
     * Values clamped to 1000..2000; each stays 0 until its setter first runs, and both setters
     * read both values to place the image.
     */
    short valueHorizontal;
    short valueVertical;

    boolean isReverse = false;



    /**
     * This constructor delegates to the AttributeSet constructor, which inflates the layout.
     */
    public SeekBarCrossView(Context context) {
        this(context, null);
    }


    public SeekBarCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.seek_bar_cross_layout, this);

        tvHorizontalStart = (TextView)findViewById(R.id.tv_horizontal_start);
        tvHorizontalEnd = (TextView)findViewById(R.id.tv_horizontal_end);
        sbHorizontalStart = (SeekBarHorizontalView)findViewById(R.id.sb_horizontal_start);
        sbHorizontalEnd = (SeekBarHorizontalView)findViewById(R.id.sb_horizontal_end);

        tvVerticalTop = (TextView)findViewById(R.id.tv_vertical_top);
        tvVerticalBottom = (TextView)findViewById(R.id.tv_vertical_bottom);
        sbVerticalTop = (SeekBarVerticalView)findViewById(R.id.sb_vertical_top);
        sbVerticalBottom = (SeekBarVerticalView)findViewById(R.id.sb_vertical_bottom);

        frameLayout = (FrameLayout)findViewById(R.id.frameLayout_center);
        imageCenter = (ImageView)findViewById(R.id.image_center);
    }



    public void setVerticalValue(short value){
        // Per call at most one extreme changes, and only when the value passes it: the top label
        // shows the lowest value and the bottom label the highest; when reversed, these swap.
        if(!isReverse) {
            if(value < verticalMin) {
                verticalMin = value;
                tvVerticalTop.setText(String.valueOf(verticalMin));
            } else if(value > verticalMax) {
                verticalMax = value;
                tvVerticalBottom.setText(String.valueOf(verticalMax));
            }

            // Non-reversed mapping: 1750 gives top 0, bottom 50; 1250 gives top 50, bottom 100;
            // above 2000 both are 0, below 1000 both are 100.
            if (value > 2000) {
                sbVerticalTop.setProgress(0);
                sbVerticalBottom.setProgress(0);
            } else if (value >= 1500) {
                sbVerticalTop.setProgress(0);
                sbVerticalBottom.setProgress(((float) (2000 - value) / 500f) * 100f);
            } else if (value >= 1000) {
                sbVerticalTop.setProgress((((float) (1500 - value) / 500f) * 100f));
                sbVerticalBottom.setProgress(100);
            } else {
                sbVerticalBottom.setProgress(100);
                sbVerticalTop.setProgress(100);
            }
        } else {
            if(value < verticalMax) {
                verticalMax = value;
                tvVerticalBottom.setText(String.valueOf(verticalMax));
            } else if (value > verticalMin) {
                verticalMin = value;
                tvVerticalTop.setText(String.valueOf(verticalMin));
            }

            // Reversed mapping swaps the bars: 1750 gives top 50, bottom 0; 1250 gives top 100,
            // bottom 50.
            if (value > 2000) {
                sbVerticalTop.setProgress(0);
                sbVerticalBottom.setProgress(0);
            } else if (value >= 1500) {
                sbVerticalBottom.setProgress(0);
                sbVerticalTop.setProgress(((float) (2000 - value) / 500f) * 100f);
            } else if (value >= 1000) {
                sbVerticalTop.setProgress(100);
                sbVerticalBottom.setProgress((((float) (1500 - value) / 500f) * 100f));
            } else {
                sbVerticalBottom.setProgress(100);
                sbVerticalTop.setProgress(100);
            }
        }

        // Clamping comes after the bar mapping, so the stored value keeps the image rate within
        // 0..1.
        if(value>2000){
            value = 2000;
        } else if(value < 1000) {
            value = 1000;
        }

        valueVertical = value;

        // rateY puts 1000 at the top and 2000 at the bottom, inverted when reversed; 1250 gives
        // 0.25, or 0.75 reversed.
        if(!isReverse) {
            updateImageCenter((float)(valueHorizontal-1000)/1000f,(float)(valueVertical-1000)/1000f);
        } else {
            updateImageCenter((float)(valueHorizontal-1000)/1000f,(float)(2000-valueVertical)/1000f);
        }
    }


    /**
     * The bars ignore isReverse: 1750 gives start 100, end 50; 1250 gives start 50, end 0. The end
     * label tracks the highest value, the start label the lowest.
     */
    public void setHorizontalValue(short value){

        if(value > horizontalMax) {
            horizontalMax = value;
            tvHorizontalEnd.setText(String.valueOf(horizontalMax));
        } else if(value < horizontalMin) {
            horizontalMin = value;
            tvHorizontalStart.setText(String.valueOf(horizontalMin));
        }


        if(value>2000) {
            sbHorizontalStart.setProgress(100);
            sbHorizontalEnd.setProgress(100);
        } else if (value >= 1500) {
            sbHorizontalStart.setProgress(100);
            sbHorizontalEnd.setProgress(((float)(value-1500)/500f)*100f);
        } else if (value >= 1000) {
            sbHorizontalEnd.setProgress(0);
            sbHorizontalStart.setProgress(((float)(value-1000)/500f)*100f);
        } else {
            sbHorizontalEnd.setProgress(0);
            sbHorizontalStart.setProgress(0);
        }

        if(value>2000){
            value = 2000;
        } else if(value < 1000) {
            value = 1000;
        }
        valueHorizontal = value;

        if(!isReverse) {
            updateImageCenter((float)(valueHorizontal-1000)/1000f,(float)(valueVertical-1000)/1000f);
        } else {
            updateImageCenter((float)(valueHorizontal-1000)/1000f,(float)(2000-valueVertical)/1000f);
        }
    }

    /**
     * 正反转
     */
    public void setReverse(boolean state){
        // Labels and image keep their state until the next setVerticalValue or setHorizontalValue
        // call.
        isReverse = state;

        // Null check lets setReverse run even if the child views are missing.
        if(sbVerticalBottom!=null && sbVerticalTop != null) {
            sbVerticalTop.setForward(!state);
            sbVerticalBottom.setForward(!state);
        }
    }


    /**
     * Label texts are not changed here; later values on either side of 1500 rewrite them.
     */
    public void initMaxAndMin() {
        horizontalMin = 1500;
        horizontalMax = 1500;
        verticalMin = 1500;
        verticalMax = 1500;
        invalidate();
    }



    /**
     * 调整Imageview的位置，rate为0~1之间的数，0为最左侧（最上方），1为最右侧（最下方）
     */
    void updateImageCenter(float rateX, float rateY) {
        // For example, a 300 px frame and a 60 px image give maxX 240, so rate 0.5 sets a margin
        // of 120; before layout all sizes are 0, so margins are 0.
        int maxX = frameLayout.getWidth() - imageCenter.getWidth();
        int maxY = frameLayout.getHeight() - imageCenter.getHeight();
        setViewMargins(imageCenter,(int)(rateX*maxX),(int)(rateY*maxY));
    }

    private void setViewMargins(ImageView view, int leftMargin, int topMargin) {
            // Copies the current width and height, sets only the left and top margins, and wraps
            // them in FrameLayout.LayoutParams; setLayoutParams then requests a new layout.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    view.getLayoutParams());
            params.setMargins(leftMargin, topMargin, 0, 0);
            LayoutParams layoutParams = new LayoutParams(params);
            view.setLayoutParams(layoutParams);
    }
}
