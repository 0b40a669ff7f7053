/*
 * Pairs a labelled IndicatorSeekBar with an EditText so that either one drives the other, and can
 * show radio buttons that set presets of 20, 50 and 80. Only the attribute-set constructor
 * inflates seek_bar_set_layout and wires the listeners, so every other method relies on the views
 * it sets up. A drag on the bar writes formatted text, and typed text is parsed and pushed to the
 * bar as progress. Three boolean flags stop each of these updates from echoing back. Callers set
 * the range and number mode with initMinMax, and each onProgressChanged callback from the bar is
 * forwarded to the OnProgressChangedImp listener.
 */
package com.bravinor.store.lib.ui.seekbar;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.indicatorseekbar.IndicatorSeekBar;

import java.util.Locale;

public class SeekBarSetView extends FrameLayout {
    IndicatorSeekBar sbSet;
    TextView tvTitile;
    EditText etValue;
    /**
     * Clamp bounds used by the Done action and by getSetValue. Both stay 0 until initMinMax runs,
     * so any clamp before that yields 0: a 5 becomes 0 and a -3 becomes 0.
     */
    float valueMin=0;
    float valueMax=0;
    boolean isIntType=true;
    /**
     * Set just before afterTextChanged rewrites the field itself. The nested callback caused by
     * that setText then only clears the flag and moves the cursor to the end.
     */
    private boolean notHandleAfterTextChangedEvent=false;
    /**
     * Set when a user drag writes the text, so the next afterTextChanged clears it instead of
     * pushing the same value back to the bar.
     */
    private boolean changeFromSeekBar=false;
    /**
     * Set when typed text moves the bar. The next user-touch progress callback then clears it and
     * skips writing the text.
     */
    private boolean changeFromEditText=false;
    private OnProgressChangedImp onProgressChangedImp;
    private RadioGroup radioGroup;
    private RadioButton rb_low,rb_center,rb_high;

    public SeekBarSetView(Context context){
        super(context);
    }

    public SeekBarSetView(final Context context, AttributeSet attrs){
        super(context,attrs);
        LayoutInflater i=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        i.inflate(R.layout.seek_bar_set_layout,this);
        sbSet=(IndicatorSeekBar)findViewById(R.id.sb_set);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        rb_low = (RadioButton) findViewById(R.id.rb_low);
        rb_center = (RadioButton) findViewById(R.id.rb_center);
        rb_high = (RadioButton) findViewById(R.id.rb_high);

        /**
         * radioGroup的点击事件，按选中的RadioButton设置预设值
         */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The text is written before the progress. The text watcher already pushes the
                // value to the bar, and in integer mode it reformats "20.0" to "20".
                if(checkedId == R.id.rb_low){
                    etValue.setText("20.0");
                    sbSet.setProgress(20);
                }else if(checkedId == R.id.rb_center){
                    etValue.setText("50.0");
                    sbSet.setProgress(50);
                }else if(checkedId == R.id.rb_high){
                    etValue.setText("80.0");
                    sbSet.setProgress(80);
                }
            }
        });

        sbSet.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPos) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if(onProgressChangedImp!=null){
                    onProgressChangedImp.onProgressChanged(progressFloat);
                }
                // Only drags by the user rewrite the text; progress changes made in code leave the
                // field alone.
                if(fromUserTouch) {
                    if(!changeFromEditText) {
                        changeFromSeekBar=true;
                        // Integer mode rounds half away from zero through floatToInt, so 12.5
                        // shows "13". Float mode shows one decimal, so 12.46 shows "12.5".
                        if (isIntType) {
                            etValue.setText(String.format(Locale.US, "%d", floatToInt(progressFloat)));
                        } else {
                            etValue.setText(String.format(Locale.US, "%.1f", progressFloat));
                        }
                    }else{
                        changeFromEditText =false;
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPos, String textBelowTick, boolean fromUserTouch) {

            }
        });

        tvTitile=(TextView)findViewById(R.id.tv_set_title);
        etValue=(EditText)findViewById(R.id.et_set_value);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (notHandleAfterTextChangedEvent) {
                    notHandleAfterTextChangedEvent = false;
                    CharSequence charSequence = etValue.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        // Places the cursor after the last character so that typing continues at
                        // the end of the rewritten text.
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }else {
                    // Blank text or a lone dot becomes an empty field and is not sent to the bar,
                    // so the bar keeps its last progress.
                    if(s.toString().trim().equals("")||s.toString().trim().equals(".")){
                        notHandleAfterTextChangedEvent = true;
                        etValue.setText("");
                    }else{
                        // Input such as "-" or "1e" cannot be parsed and is left as typed.
                        float value;
                        try {
                            value=Float.valueOf(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // In integer mode "7.6" is rewritten as "8", but the unrounded 7.6 parsed
                        // above is the value that reaches the bar.
                        if(isIntType) {
                            notHandleAfterTextChangedEvent = true;
                            etValue.setText(String.format(Locale.US, "%d", floatToInt(value)));
                        }
                        try {
                            // A rewrite that came from a drag only clears the flag here. Otherwise
                            // the parsed value goes to the bar without being clamped against
                            // valueMin and valueMax.
                            if (!changeFromSeekBar) {
                                changeFromEditText =true;
                                sbSet.setProgress(value);
                            } else {
                                changeFromSeekBar=false;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        });
        etValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Enter or Done the text is parsed, empty text becomes 0, and the result is
                // clamped. With a range of 0 to 100, a typed 150 becomes "100", or "100.00" in
                // float mode. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {//软键盘完成事件监听
                    float value;
                    if(!etValue.getText().toString().equals("")){
                        try {
                            value=Float.parseFloat(etValue.getText().toString());
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }else{
                        value=0;
                    }
                    if(value <valueMin){
                        value = valueMin;
                    }else if(value>valueMax){
                        value = valueMax;
                    }
                    if(isIntType){
                        etValue.setText(String.format(Locale.US,"%d",floatToInt(value)));
                    }else{
                        etValue.setText(String.format(Locale.US,"%.2f",value));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Must run before any clamping is relied on. In integer mode the end labels are truncated, so
     * a minimum of 2.7 is labelled "2"; float mode labels them with one decimal.
     */
    public void initMinMax(float valueMin,float valueMax,boolean isIntType){
        this.valueMin=valueMin;
        this.valueMax=valueMax;
        this.isIntType=isIntType;
        if(isIntType){
            sbSet.getBuilder().setMax(valueMax).setMin(valueMin)
                    .isFloatProgress(false)
                    .setLeftEndText(String.format(Locale.US, "%d", (int) this.valueMin)).
                    setRightEndText(String.format(Locale.US, "%d", (int) this.valueMax)).apply();
        }else {
            sbSet.getBuilder().setMax(valueMax).setMin(valueMin)
                    .isFloatProgress(true)
                    .setLeftEndText(String.format(Locale.US, "%.1f", this.valueMin)).
                    setRightEndText(String.format(Locale.US, "%.1f", this.valueMax)).apply();
        }
    }

    public void initTitle(String title){
        tvTitile.setText(title);
    }

    /**
     * Picks a band: up to 30 is low, above 30 up to 70 is center, and above 70 is high, so 45
     * checks center. The group listener then overwrites the field and the bar with 20, 50 or 80.
     */
    public void setRadioButton(float value){
        if(value <= 30){
            rb_low.setChecked(true);
            rb_center.setChecked(false);
            rb_high.setChecked(false);
        }else if(value > 30 && value <= 70){
            rb_low.setChecked(false);
            rb_center.setChecked(true);
            rb_high.setChecked(false);
        }else{
            rb_low.setChecked(false);
            rb_center.setChecked(false);
            rb_high.setChecked(true);
        }
    }

    public void radioGroupShow(){
        radioGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the number read-only for typing; drags and the radio buttons still write to it.
     */
    public void isEndEdittext(){
        etValue.setEnabled(false);
    }

    /**
     * Parses the field and clamps it to the initMinMax range. The text must parse as a float,
     * otherwise Float.valueOf throws NumberFormatException, for example on an empty field.
     */
    public float getSetValue(){
        float value=Float.valueOf(etValue.getText().toString());
        if(value<valueMin){
            value=valueMin;
        }else if(value>valueMax){
            value=valueMax;
        }
        return value;
    }

    /**
     * Only formats the text; the text watcher then moves the bar. The value is not clamped here.
     */
    public void setValue(float value){
        if(isIntType){
            etValue.setText(String.format(Locale.US,"%d",floatToInt(value)));
        }else{
            etValue.setText(String.format(Locale.US,"%.1f",value));
        }
    }

    public void setOnProgressChangedImp(OnProgressChangedImp imp){
        this.onProgressChangedImp=imp;
    }

    /**
     * Receives the bar's float progress on every bar callback, whether or not it came from touch.
     */
    public interface OnProgressChangedImp{
        void onProgressChanged(float feedback);
    }

    /**
     * Rounds half away from zero by adding or subtracting 5 tenths before truncating: 2.5 gives 3,
     * 2.4 gives 2 and -2.5 gives -3.
     */
    private int floatToInt(float value){
        float tenths=0;
        if (value > 0) {
            tenths = value *10+5;
        } else if (value < 0) {
            tenths = value *10-5;
        }else{
            return 0;
        }
        return (int)(tenths/10);
    }
}
