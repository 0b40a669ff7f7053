/*
 * A read-only row of two labels, a caption and a value, with a switchable background on the value
 * label; initValue sets both, and the getter and setter work on the value label only.
 */
package com.bravinor.store.lib.ui.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

public class TimeTextView extends LinearLayout {

    TextView tvOneStart;
    TextView tvOneEnd;

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_text_layout, this);

        tvOneEnd = findViewById(R.id.tv_one_end);
        tvOneStart = findViewById(R.id.tv_one_start);
    }


    /**
     * label and startStr are shown as the label and the value. Both are set only if both views were found.
     */
    public void initValue(String label, String startStr){
        if(tvOneStart!=null && tvOneEnd!=null){
            tvOneStart.setText(label);
            tvOneEnd.setText(startStr);
        }
    }



    public void setEditBackground(Context context,boolean isFlag){
        if(isFlag){
            // isFlag true gives the value label the edit-style background, false the plain one.
            tvOneEnd.setBackground(context.getDrawable(R.drawable.bg_ui_edit_text));
        }else {
            tvOneEnd.setBackground(context.getDrawable(R.drawable.bg_ui_no_background));
        }
    }



    public String getTvEndValue() {
        if (tvOneEnd != null) {
            // Returns null when the layout has no value label with this id.
            return tvOneEnd.getText().toString();
        }
        return null;
    }


    public void setTVEndValue(String value) {
        if (tvOneEnd != null) {
            tvOneEnd.setText(value);
        }
    }



}
