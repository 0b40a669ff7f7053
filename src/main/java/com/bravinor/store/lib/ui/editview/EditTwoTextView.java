/*
 * A labelled pair of numeric inputs for a start and an end value, each with its own bounds and
 * integer-or-decimal mode. While typing, each field's watcher parses its text, raises it to that
 * field's minimum and reports it to the listener; in integer mode it also rewrites the text as a
 * rounded whole number. On Done or Enter, each field is clamped to its own range and then to the
 * other field, so the edited start is capped at the end value and the edited end is raised to the
 * start value, and the result is written back in that field's format.
 */
package com.bravinor.store.lib.ui.editview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

import java.util.Locale;

public class EditTwoTextView extends LinearLayout {

    EditText etTwoStart,etTwoEnd;
    TextView tvTwoStart;


    boolean isIntStart;
    boolean isIntEnd;

    /**
     * Each flag marks that the next afterTextChanged on its field comes from the watcher's own
     * setText, so that pass only moves the cursor and skips parsing and reporting.
     */
    private boolean notHandleAfterTextChangedEvent = false;
    private boolean notHandleAfterTextChangedEvent2 = false;

    /**
     * All four bounds are 0 until initStartMinMax and initEndMinMax are called.
     */
    float STARTMIN,STARTMAX;
    float  ENDMIN, ENDMAX;

    public interface OnEditTextChangedImp {
        void editTextStartChanged(Float num);

        void editTextEndChanged(Float num);
    }

    private OnEditTextChangedImp onEditTextChangedImp;

    public EditTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_two_text_layout, this);

        etTwoStart = findViewById(R.id.et_two_start);
        etTwoStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (notHandleAfterTextChangedEvent) {
                    notHandleAfterTextChangedEvent = false;
                    CharSequence text = etTwoStart.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        // Replacing the text moves the cursor, so the flagged pass puts it back at
                        // the end for further typing.
                        Selection.setSelection(spanText, text.length());
                    }
                    return;
                }
                // Whitespace-only text is replaced by empty text with the flag set, so the rewrite
                // is not parsed; empty input reports nothing.
                if (s.toString().trim().equals("")) {
                    notHandleAfterTextChangedEvent = true;
                    etTwoStart.setText("");
                    return;
                }
                // A lone minus sign waits for digits and reports nothing.
                if (s.toString().trim().equals("-")) {
                    return;
                }
                float value = 0;
                String tempString = s.toString();
                // A lone "." or "-." becomes 0 so that parsing succeeds.
                if (tempString.trim().equals(".") || tempString.trim().equals("-.")) {
                    tempString = "0";
                }
                value = Float.valueOf(tempString);
                if (isIntStart) {
                    notHandleAfterTextChangedEvent = true;
                    // Integer mode rewrites the text at once, so "2.6" becomes "3" and "2."
                    // becomes "2"; the report is raised to STARTMIN first, so with STARTMIN 1
                    // typing "0" shows 0 but reports 1.
                    etTwoStart.setText(String.format(Locale.US, "%d", floatToInt(value)));
                    if (onEditTextChangedImp != null) {
                        if (value < STARTMIN) {
                            value = STARTMIN;
                        }
                        onEditTextChangedImp.editTextStartChanged((float) floatToInt(value));
                    }
                } else {
                    // No upper bound applies while typing; STARTMAX takes effect only on the
                    // editor action.
                    if (onEditTextChangedImp != null) {
                        if (value < STARTMIN) {
                            value = STARTMIN;
                        }
                        onEditTextChangedImp.editTextStartChanged(value);
                    }
                }
            }
        });
        etTwoStart.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    String etSMin = etTwoStart.getText().toString();
                    // The end field is the ceiling here: an empty or non-numeric end field leaves
                    // STARTMAX as the only ceiling.
                    float etStartValue = parseOrDefault(etTwoEnd.getText().toString(), STARTMAX);
                    float etEndValue = 0;
                    // Empty or unparseable start text counts as 0 and is then raised to STARTMIN.
                    if (!etSMin.equals("")) {
                        etEndValue = parseOrDefault(etTwoStart.getText().toString(), 0);
                    }
                    if(etEndValue < STARTMIN){
                        etEndValue = STARTMIN;
                    }else if(etEndValue>STARTMAX){
                        etEndValue = STARTMAX;
                    }
                    // Example: bounds 0..100, end field "40", start "70": 70 passes the range
                    // check and is then capped to 40.
                    if(etEndValue>etStartValue){
                        etEndValue = etStartValue;
                    }
                    if(isIntStart){
                        // This setText fires the start watcher, which reports the final value to
                        // the listener.
                        etTwoStart.setText(String.format(Locale.US, "%d", floatToInt(etEndValue)));
                    }else {
                        etTwoStart.setText(String.format(Locale.US, "%.2f", etEndValue));
                    }

                }
                return false;
            }
        });
        // etTwoEnd is assigned only here, after the start field's action listener that reads it;
        // that listener runs only on a later editor action.
        etTwoEnd = findViewById(R.id.et_two_end);
        etTwoEnd.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Same steps as the start watcher, using its own flag, ENDMIN and isIntEnd.
                if (notHandleAfterTextChangedEvent2) {
                    notHandleAfterTextChangedEvent2 = false;
                    CharSequence text = etTwoEnd.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    return;
                }
                if (s.toString().trim().equals("")) {
                    notHandleAfterTextChangedEvent2 = true;
                    etTwoEnd.setText("");
                    return;
                }
                if (s.toString().trim().equals("-")) {
                    return;
                }
                float value = 0;
                String tempString = s.toString();
                if (tempString.trim().equals(".") || tempString.trim().equals("-.")) {
                    tempString = "0";
                }
                value = Float.valueOf(tempString);
                if (isIntEnd) {
                    notHandleAfterTextChangedEvent2 = true;
                    etTwoEnd.setText(String.format(Locale.US, "%d", floatToInt(value)));
                    if (onEditTextChangedImp != null) {
                        if (value < ENDMIN) {
                            value = ENDMIN;
                        }
                        onEditTextChangedImp.editTextEndChanged((float) floatToInt(value));
                    }
                } else {
                    if (onEditTextChangedImp != null) {
                        if (value < ENDMIN) {
                            value = ENDMIN;
                        }
                        onEditTextChangedImp.editTextEndChanged(value);
                    }
                }
            }
        });
        etTwoEnd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    String etSMin = etTwoEnd.getText().toString();
                    // The start field is the floor; when it is empty or unparseable, ENDMIN is the
                    // floor.
                    float etStartValue = parseOrDefault(etTwoStart.getText().toString(), ENDMIN);
                    float etEndValue = 0;

                    if (!etSMin.equals("")){
                        etEndValue = parseOrDefault(etTwoEnd.getText().toString(), 0);
                    }

                    if(etEndValue < ENDMIN){
                        etEndValue = ENDMIN;
                    }else if(etEndValue>ENDMAX){
                        etEndValue = ENDMAX;
                    }
                    // The floor check runs after the range clamp: with start "30", end "10" and
                    // bounds 0..100, the end becomes 30.
                    if(etEndValue < etStartValue){
                        etEndValue = etStartValue;
                    }
                    if(isIntEnd){
                        etTwoEnd.setText(String.format(Locale.US, "%d",floatToInt(etEndValue)));
                    }else {
                        etTwoEnd.setText(String.format(Locale.US, "%.2f", etEndValue));
                    }

                }
                return false;
            }
        });
        tvTwoStart = findViewById(R.id.tv_two_start);
    }

    /**
     * Set both bounds first: setText here fires both watchers, which clamp with the bounds current
     * at that moment and may round the text in integer mode.
     */
    public void initValue(String label, String startStr, String endStr){
        if(tvTwoStart!=null && etTwoStart!=null && etTwoEnd!=null){
            tvTwoStart.setText(label);
            etTwoStart.setText(startStr);
            etTwoEnd.setText(endStr);
        }
    }

    public void initStartMinMax(float MIN, float MAX,boolean isIntStart) {
        this.STARTMIN = MIN;
        this.STARTMAX = MAX;
        this.isIntStart = isIntStart;
    }

    public void initEndMinMax(float MIN, float MAX,boolean isIntEnd) {
        this.ENDMIN = MIN;
        this.ENDMAX = MAX;
        this.isIntEnd = isIntEnd;
    }

    public String getETStartValue() {
        if (etTwoStart != null) {
            return etTwoStart.getText().toString();
        }
        return null;
    }

    public String getETEndValue() {
        if (etTwoEnd != null) {
            return etTwoEnd.getText().toString();
        }
        return null;
    }


    public void setOnEditTextChangedImp(OnEditTextChangedImp onEditTextChangedImp) {
        this.onEditTextChangedImp = onEditTextChangedImp;
    }

    /**
     * Rounds half away from zero: 2.5 gives (25+5)/10 = 3, -2.5 gives -3, and 2.4 gives 29/10,
     * truncated to 2.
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

    /**
     * Float.parseFloat throws NumberFormatException for text such as "" or ".", which yields the
     * fallback instead.
     */
    private float parseOrDefault(String text, float fallback) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

}
