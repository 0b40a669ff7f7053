/*
 * Shows a popup that lets the user pick a float between a minimum and a maximum, either by
 * dragging an IndicatorSeekBar or by tapping the add and decrease images, which step by 0.1. The
 * private constructor inflates the layout first, because initData and the two button methods look
 * up their views in it. Seek bar changes are forwarded to the registered DismissImp and copied
 * into currentValue. Closing the popup reports to the same callback.
 */
package com.bravinor.store.main.paramutils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.indicatorseekbar.IndicatorSeekBar;

import java.util.Locale;

public class SlidePopupWindow extends PopupWindow {
    private View view;
    private Context context;
    /**
     * Optional receiver. While it is null, progress changes are neither reported nor copied into
     * currentValue.
     */
    private DismissImp dismissImp;
    //收到进度改变监听
    public interface DismissImp {
        void onDismiss();
        void onProgressChanged(float progress);
    }
    private IndicatorSeekBar indicatorSeekBar;
    //当前值
    private float currentValue;
    private ImageView addImage;
    private ImageView decreaseImage;

    private int[] listColor = { Color.WHITE, Color.WHITE};

    private SlidePopupWindow(Context context, int width, int height, float currentValue, float max, float min) {
        this.context = context;

        /* 设置弹出窗口特征  */
        this.setWidth(width);
        this.setHeight(height);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        // The layout is inflated with no parent, so the popup's own width and height decide its
        // size.
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_layout, null);
        this.setContentView(view);

        initData(currentValue, max, min);
        addNum();
        decreaseNum();
    }

    public SlidePopupWindow(Context context, float currentValue, float maxValue, float min) {
        // Both dimensions are WRAP_CONTENT, so the popup sizes itself to the inflated layout.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, currentValue, maxValue, min);
    }


    /* 增加数值  */
    private void addNum() {
        addImage = (ImageView) view.findViewById(R.id.add_image);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This steps from the last value the popup recorded, not from a fresh read of the
                // bar. The float is widened to double and narrowed back, so 1.0 becomes about 1.1,
                // not exactly 1.1.
                currentValue += 0.1;
                indicatorSeekBar.setProgress(currentValue);
            }
        });
    }
    /*减小数值*/
    private void decreaseNum() {
        decreaseImage = (ImageView) view.findViewById(R.id.decrease_image);
        decreaseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentValue -= 0.1;
                // Setting the bar's progress here may fire onProgressChanged, which writes
                // currentValue again when a receiver is set.
                indicatorSeekBar.setProgress(currentValue);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(float currentValue, float max, float min) {
        this.currentValue = currentValue;
        indicatorSeekBar = (IndicatorSeekBar)view.findViewById(R.id.sb_set);
        indicatorSeekBar.setTextWidth(150);
        indicatorSeekBar.getBuilder()
                .setMax(max)
                .setMin(min)
                .isFloatProgress(true)
                .setLeftEndText(String.format(Locale.US, "%.1f", min))
                .setRightEndText(String.format(Locale.US, "%.1f", max))
                .apply();

        indicatorSeekBar.setProgress(currentValue);

        indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, float progress, boolean fromUserTouch) {
                if (dismissImp != null) {
                    dismissImp.onProgressChanged(progress);
                    // currentValue follows the bar only inside this null check, so the buttons
                    // start from the value given at construction until a receiver is set.
                    SlidePopupWindow.this.currentValue = progress;
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    @Override
    public void dismiss() {
        // The window closes before the receiver hears of it.
        super.dismiss();
        if (dismissImp != null) {
            dismissImp.onDismiss();
        }
    }

    public void setDismissImp(DismissImp dismissImp) {
        this.dismissImp = dismissImp;
    }
}
