/*
 * Sets up, in both constructors, a single-line plain text field whose keyboard shows a search
 * action key; reacting to that key is left to a listener set from outside.
 */
package com.bravinor.store.lib.ui.editview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/** A one-line search field whose keyboard action key is "search". */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
