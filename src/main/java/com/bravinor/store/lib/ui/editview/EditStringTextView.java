/*
 * A labelled text input whose content is masked like a password; initValue fills label and field,
 * and the getter and setter work on the raw field text.
 */
package com.bravinor.store.lib.ui.editview;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

public class EditStringTextView extends LinearLayout {

    EditText etOneStart;
    TextView tvOneStart;
    private boolean notHandleAfterTextChangedEvent = false;



    public EditStringTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_str_text_layout, this);

        etOneStart = findViewById(R.id.et_one_start);
        // The transformation only changes how characters are drawn; getETStartValue still returns
        // the unmasked text.
        etOneStart.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tvOneStart = findViewById(R.id.tv_one_start);
    }

    public void initValue(String label, String startStr){
        if(tvOneStart!=null && etOneStart!=null){
            tvOneStart.setText(label);
            etOneStart.setText(startStr);
        }
    }


    /**
     * Returns null when the layout has no field with this id.
     */
    public String getETStartValue() {
        if (etOneStart != null) {
            return etOneStart.getText().toString();
        }
        return null;
    }


    public void setETStartValue(String value) {
        if (etOneStart != null) {
            etOneStart.setText(value);
        }
    }


}
