/*
 * A text input that shows a clear icon at its right edge while it has focus and holds text. A tap
 * on that icon empties the field and notifies an optional listener. Focus changes and text changes
 * both recompute the icon's visibility through setDrawableVisible, and hasFocus caches the latest
 * focus state so that text edits show the icon only while focused.
 */
package com.bravinor.store.lib.ui.editview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bravinor.store.lib.ui.R;
import com.google.android.material.textfield.TextInputEditText;

public class ButtonEditText extends TextInputEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private boolean hasFocus;
    private OnClearButtonClickListener onClearButtonClickListener;

    public ButtonEditText(Context context) {
        super(context);
    }

    public ButtonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of the compound drawables is the right-hand one, so a right drawable set in
        // layout XML is reused as the clear icon; otherwise the library default is loaded.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_notification_clear_all);
        }
        // setCompoundDrawables draws with the drawable's current bounds, so without them the icon
        // would have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setDrawableVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The tap zone begins where the right drawable begins: total right padding includes
            // the drawable, so subtracting it and adding back plain padding gives its left edge.
            // With width 300, total right padding 60 and padding 12, touches with x between 252
            // and 300 clear the text.
            int clearLeft = getWidth() - getTotalPaddingRight() + getPaddingRight();
            int clearRight = getWidth();
            if (event.getX() > clearLeft && event.getX() < clearRight) {
                setText("");
                if (onClearButtonClickListener != null) {
                    onClearButtonClickListener.onClear();
                }
            }
        }
        // The event still reaches the superclass, so cursor and focus handling continue after a
        // clear.
        return super.onTouchEvent(event);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus && !TextUtils.isEmpty(getText())) {
            setDrawableVisible(true);
        } else {
            setDrawableVisible(false);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setDrawableVisible(s.length() > 0);
        }
    }

    public void setDrawableVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearDrawable : null;
        // Only the right slot changes; the other three drawables are passed back as they are.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public void setSearchText(String searchText) {
        setText(searchText);
        // The icon is shown for non-empty text even without focus, because onTextChanged ignores
        // changes while unfocused.
        setDrawableVisible(!TextUtils.isEmpty(searchText));
    }

    public void setOnClearButtonClickListener(OnClearButtonClickListener onClearButtonClickListener) {
        this.onClearButtonClickListener = onClearButtonClickListener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public interface OnClearButtonClickListener {
        void onClear();
    }
}
