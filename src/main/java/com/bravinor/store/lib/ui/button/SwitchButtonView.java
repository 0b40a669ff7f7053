/*
 * A row widget that inflates a layout with a label and a SwitchButton, then sets the label text
 * and switch state, greys out or restores the row, and forwards check-change listeners to the
 * switch. setViewGray forces the switch off and disables it; setViewOrigin re-enables it but
 * leaves it unchecked.
 */
package com.bravinor.store.lib.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

public class SwitchButtonView extends LinearLayout {

    View view;
    public SwitchButton sbtEnd;
    TextView tvStart;
    /**
     * Holds only the value last passed to initValue; user toggles do not update it.
     */
    boolean isSbtEndChecked;

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below can find them.
        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_switch_button_layout, this);

        sbtEnd = (SwitchButton) findViewById(R.id.sbt_switch_end);
        tvStart = (TextView) findViewById(R.id.tv_switch_start);

    }

    public void setViewGray() {
        sbtEnd.postInvalidate();
        sbtEnd.setChecked(false);
        sbtEnd.setEnabled(false);
        sbtEnd.setClickable(false);
        tvStart.setTextColor(Color.GRAY);
    }

    public void setViewOrigin() {
        sbtEnd.postInvalidate();
        sbtEnd.setEnabled(true);
        sbtEnd.setClickable(true);
        tvStart.setTextColor(Color.WHITE);
    }

    public void initValue(String content, boolean isChecked) {
        // findViewById returns null if the layout lacks either id, so the update is skipped rather
        // than throwing.
        if (tvStart != null && sbtEnd != null) {
            tvStart.setText(content);
            sbtEnd.setChecked(isChecked);
            this.isSbtEndChecked = isChecked;
        }
    }

    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener l) {
        if (sbtEnd != null) {
            sbtEnd.setOnCheckedChangeListener(l);
        }
    }
}
