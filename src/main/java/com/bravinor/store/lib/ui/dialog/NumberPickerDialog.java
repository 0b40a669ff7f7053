/*
 * Shows a dialog with two linked number pickers for choosing a start value below an end value,
 * built from counts and bounds passed in through fragment arguments. Each time either picker
 * changes, the other is moved if needed so that left stays strictly below right. When that
 * happens, an event is posted on the default EventBus and the optional listener is told. The
 * positive button hands the pair to the listener only if left < right. The window is sized from
 * the real display metrics and placed at the bottom-left.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.picker.CustomNumberPicker;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * 带有数字选择器的Dialog
 */
public class NumberPickerDialog extends com.bravinor.store.lib.ui.dialog.StateDialogFragment {

    /**
     * Both pickers are assigned in onCreateDialog. The value-change listeners and the button
     * listener read them, so they hold a picker only after the dialog has been built.
     */
    CustomNumberPicker left;
    CustomNumberPicker right;

    public final String TAG = getClass().getSimpleName();

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 点击对话框的监听器接口
     *
     */
    public interface NumberPickerDialogListernerImp extends Serializable {

        /**
         * Called from the positive button only when left is strictly below right.
         */
        void onClickPositive(int left, int right);

        /**
         * isMax is 1 when this change pushed the right picker up, otherwise 0. The right value
         * passed in is read after that push.
         */
        void onClickLeftLintener(int left, int right, int isMax);

        /**
         * isMin is 1 when this change pulled the left picker down, otherwise 0. The left value
         * passed in is read after that pull.
         */
        void onClickRightLintener(int left, int right, int isMin);
    }

    private NumberPickerDialogListernerImp numberPickerDialogListernerImp;

    public void setNumberPickerDialogListernerImp(NumberPickerDialogListernerImp numberPickerDialogListernerImp) {
        this.numberPickerDialogListernerImp = numberPickerDialogListernerImp;
    }

    /**
     * wpmCounts sets both pickers' ranges, and minPoint and maxPoint are the starting values. The
     * starting values are applied only when both are nonzero.
     */
    public static NumberPickerDialog newInstance(String title, String btPositive, String btNegative, int wpmCounts, int minPoint, int maxPoint) {
        NumberPickerDialog fg = new NumberPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("btPositive", btPositive);
        bundle.putString("btNegative", btNegative);
        bundle.putInt("size", wpmCounts);
        bundle.putInt("minData", minPoint);
        bundle.putInt("maxData", maxPoint);

        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int wpmCount = getArguments().getInt("size");
        int minPoint = getArguments().getInt("minData");
        int maxPoint = getArguments().getInt("maxData");

        View root = inflater.inflate(R.layout.dialog_picker_layout, null);

        left = (CustomNumberPicker) root.findViewById(R.id.np_mission_start);
        right = (CustomNumberPicker) root.findViewById(R.id.np_mission_least);

        //设置左边的NumberPicker的一些属性:最大，最小值和新值监听
        left.setNumberPickerDividerColor(left);
        // Left runs from 1 to wpmCount-1 and right from 2 to wpmCount, so every left value has a
        // larger right value. With wpmCount 5, left is 1..4 and right is 2..5. The ranges only
        // line up when wpmCount is at least 2.
        left.setMinValue(1);
        left.setMaxValue(wpmCount - 1);
        left.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Keeps left below right: with right at 3, moving left to 3 sets right to 4.
                // newVal+1 never exceeds wpmCount, because left's maximum is wpmCount-1.
                if (newVal >= right.getValue()) {
                    right.setValue(newVal + 1);
                    // SET_MIN_NUM carries the new right value and SET_MAX_NUM carries the left
                    // value.
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATA_MAX_NUM)
                            .putExtra(MessageEventBusType.SET_MIN_NUM, right.getValue())
                            .putExtra(MessageEventBusType.SET_MAX_NUM, newVal)
                            .putExtra("status", 1));
                    if (numberPickerDialogListernerImp != null) {
                        numberPickerDialogListernerImp.onClickLeftLintener(newVal, right.getValue(), 1);
                    }
                } else {
                    if (numberPickerDialogListernerImp != null) {
                        numberPickerDialogListernerImp.onClickLeftLintener(newVal, right.getValue(), 0);
                    }
                }

            }
        });

        right.setNumberPickerDividerColor(right);
        right.setMinValue(2);
        right.setMaxValue(wpmCount);
        right.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Mirrors the left rule: with left at 3, moving right to 3 sets left to 2.
                // newVal-1 is at least 1, because right's minimum is 2.
                if (newVal <= left.getValue()) {
                    left.setValue(newVal - 1);
                    // SET_MIN_NUM carries the right value and SET_MAX_NUM carries the new left
                    // value.
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATA_MIN_NUM)
                            .putExtra(MessageEventBusType.SET_MIN_NUM, newVal)
                            .putExtra(MessageEventBusType.SET_MAX_NUM, left.getValue())
                            .putExtra("status", 1));
                    if (numberPickerDialogListernerImp != null) {
                        numberPickerDialogListernerImp.onClickRightLintener(left.getValue(), newVal, 1);
                    }
                } else {
                    if (numberPickerDialogListernerImp != null) {
                        numberPickerDialogListernerImp.onClickRightLintener(left.getValue(), newVal, 0);
                    }
                }
            }
        });

        // A zero in either bound leaves both pickers where setting their ranges put them. A
        // nonzero pair is not checked for left < right here; the positive button checks that.
        if (minPoint != 0 && maxPoint != 0) {
            left.setValue(minPoint);
            right.setValue(maxPoint);
        }

        // 设置点击监听事件，只有正确处理了，才能关掉对话框
        Dialog dialog = new com.bravinor.store.lib.ui.dialog.CustomDialog2.Builder(context)
                .setContentView(root)
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(getArguments().getString("btPositive"), dialogClickListerner)
                .setNegativeButton(getArguments().getString("btNegative"), dialogClickListerner)
                .create();

        // getRealMetrics gives the full display size, so on a 1920x1080 screen the dialog is 768
        // wide and 864 tall.
        Window window = dialog.getWindow();
        if (window != null) {
            Display d = DialogUtils.getDisplay(getActivity());
            DisplayMetrics metrics = new DisplayMetrics();
            d.getRealMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (screenWidth * 0.4);
            params.height = (int) (screenHeight * 0.8);

            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
        return dialog;
    }

    /**
     * 点击Dialog的监听事件
     */
    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // An invalid pair keeps the dialog open and shows a toast, so the listener
                    // never receives left >= right from this path.
                    int left_value = left.getValue();
                    int right_value = right.getValue();
                    if (left_value < right_value) {
                        if (numberPickerDialogListernerImp != null) {
                            numberPickerDialogListernerImp.onClickPositive(left_value, right_value);
                        }
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), R.string.waypoint_input_error, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    // Closes the dialog without notifying the listener.
                    dismiss();
                    break;
                }
            }
        }
    };

}
