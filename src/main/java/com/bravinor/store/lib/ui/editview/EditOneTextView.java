/*
 * A labelled numeric input with an optional unit label, limited to a MIN..MAX range set by
 * initMinMax. While the user types, each parsable value is clamped and passed to the listener, but
 * the field's text is left alone. When the editor action fires, the text itself is clamped and
 * rewritten as an integer or with two decimals, and that rewrite reaches the listener through the
 * same watcher. initValue can also lock the field depending on its label and two stored flags.
 */
package com.bravinor.store.lib.ui.editview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.Locale;

public class EditOneTextView extends LinearLayout {

    EditText etOneStart;
    TextView tvOneStart;
    TextView tvOneEnd;
    //是否是整数，默认是整数
    boolean isInt = true;
    String titleStr = "";

    private boolean notHandleAfterTextChangedEvent = false;
    /**
     * Both bounds are 0 until initMinMax is called, so until then every reported value is 0.
     */
    float MIN,MAX;

    public interface OnEditTextChangedImp {
        void editTextChanged(Float num);
    }

    private OnEditTextChangedImp onEditTextChangedImp;

    public EditOneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_one_text_layout, this);

        etOneStart = findViewById(R.id.et_one_start);
        tvOneEnd = findViewById(R.id.tv_one_end);
        etOneStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start >= 0) {
                    String str = s.toString();
                    // Empty text and a lone minus sign are partial input and are not parsed; empty
                    // text reports MIN below instead.
                    if (!str.equals("") && !str.equals("-")) {
                        Float num;
                        try {
                            num = Float.parseFloat(s.toString());
                        } catch (Exception e) {
                            // Text that cannot be parsed, such as "." or "1e", is reported as MIN.
                            num = MIN;
                            e.printStackTrace();
                        }

                        // Only the reported number is clamped: with MIN 0 and MAX 100, typing
                        // "150" reports 100 while the field still shows 150.
                        if (num < MIN) {
                            num = MIN;
                        }
                        if (num > MAX) {
                            num = MAX;
                        }

                        if (onEditTextChangedImp != null) {
                            onEditTextChangedImp.editTextChanged(num);
                        }
                    }
                    if (str.equals("")){
                        if (onEditTextChangedImp != null) {
                            onEditTextChangedImp.editTextChanged(MIN);
                        }
                    }
                }
            }
            public void afterTextChanged(Editable s) {

            }


        });
        etOneStart.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    String etStartStr = etOneStart.getText().toString();
                    // Empty text or a lone minus sign stays 0 here and is then raised to MIN by
                    // the clamp.
                    float etStartValue = 0;
                    if (!etStartStr.equals("") && !etStartStr.equals("-") && etOneStart.getText().toString() !=""){
                        try {
                            etStartValue = Float.parseFloat(etOneStart.getText().toString());
                        } catch (NumberFormatException e) {
                            // Unparseable text such as "." or "1e" is treated as MIN.
                            etStartValue = MIN;
                        }
                    }
                    if(etStartValue < MIN){
                        etStartValue = MIN;
                    }else if(etStartValue>MAX){
                        etStartValue = MAX;
                    }
                    if(isInt){
                        // Locale.US keeps a dot as decimal separator so the text parses again;
                        // this setText fires the watcher above, which reports the formatted value.
                        etOneStart.setText(String.format(Locale.US, "%d", floatToInt(etStartValue)));
                    }else {
                        etOneStart.setText(String.format(Locale.US, "%.2f", etStartValue));
                    }
                }
                // Returning false lets the default action still run, such as closing the keyboard
                // on Done.
                return false;
            }
        });
        tvOneStart = findViewById(R.id.tv_one_start);

    }

    public void setEditBackground(Context context,boolean isFlag){
        if(isFlag){
            etOneStart.setBackground(context.getDrawable(R.drawable.bg_ui_edit_text));
        }else {
            etOneStart.setBackground(context.getDrawable(R.drawable.bg_ui_no_background));
        }
    }
    public void setTvEndString(String value){
        if(tvOneEnd != null && tvOneEnd!=null){
            // The unit label is made visible whenever it is given text.
            tvOneEnd.setVisibility(View.VISIBLE);
            tvOneEnd.setText(value);
        }
    }

    public void initValue(String label, String startStr){
        titleStr = label;
        if(tvOneStart!=null && etOneStart!=null){
            tvOneStart.setText(label);
            // Setting the text fires the watcher, so a listener already attached is told the start
            // value.
            etOneStart.setText(startStr);
        }

        // Only four labels, matched against string resources, are tied to the stored flags; any
        // other label keeps its current styling and focus state.
        if(label.equals(getResources().getString(R.string.raoxing_distance)) || label.equals(getResources().getString(R.string.safety_max_radius)) || label.equals(getResources().getString(R.string.safety_max_height))
        || label.equals(getResources().getString(R.string.braking_distance))
        ){

            // If either flag is set, the field gets normal colours and can be focused; otherwise
            // it is greyed and unfocusable, so it cannot be edited by touch.
            if(ParamEntity.getInstance(getContext()).get_IS_OPEN() || ParamEntity.getInstance(getContext()).get_IS_OPEN_fly()){

                tvOneStart.setTextColor(getResources().getColor(R.color.text_color));
                etOneStart.setBackground(getResources().getDrawable(R.drawable.bg_ui_edit_text));
                etOneStart.setTextColor(getResources().getColor(R.color.text_color));
                tvOneEnd.setTextColor(getResources().getColor(R.color.text_color));
                etOneStart.setFocusable(true);
                etOneStart.setFocusableInTouchMode(true);
            }else {

                tvOneStart.setTextColor(getResources().getColor(R.color.not_select_color));
                etOneStart.setBackground(getResources().getDrawable(R.drawable.bg_ui_spinner_tv_gray));
                etOneStart.setTextColor(getResources().getColor(R.color.not_select_color));
                tvOneEnd.setTextColor(getResources().getColor(R.color.not_select_color));

                etOneStart.setFocusable(false);
                etOneStart.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * isInt picks the format the editor action writes back: whole number or two decimals.
     */
    public void initMinMax(float MIN, float MAX, boolean isInt) {
        this.MIN = MIN;
        this.MAX = MAX;
        this.isInt = isInt;
    }


    public String getETStartValue() {
        if (etOneStart != null) {
            return etOneStart.getText().toString();
        }
        return null;
    }

    public void setETStartEnable(boolean isEnable) {
        if (etOneStart != null) {
            etOneStart.setEnabled(isEnable);
        }
    }

    public void setETStartValue(String value) {
        if (etOneStart != null) {
            etOneStart.setText(value);
        }
    }

    public void setOnEditTextChangedImp(OnEditTextChangedImp onEditTextChangedImp) {
        this.onEditTextChangedImp = onEditTextChangedImp;
    }

    /**
     * Rounds half away from zero by adding or subtracting 5 tenths before truncation: 2.5 gives
     * 30/10 = 3, 2.4 gives 29/10, truncated to 2, and -2.5 gives -30/10 = -3.
     */
    private int floatToInt(float num) {
        int resultInt;
        if (num > 0) {
            num = num * 10.0F + 5.0F;
            resultInt = (int) (num / 10.0F);
        } else if (num < 0) {
            num = num * 10.0F - 5.0F;
            resultInt = (int) (num / 10.0F);
        } else {
            resultInt = 0;
        }

        return resultInt;
    }



}
