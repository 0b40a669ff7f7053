/*
 * Adds to NumberPicker one helper that recolours the selection dividers of any picker by writing a
 * private platform field through reflection.
 */
package com.bravinor.store.lib.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Paints the picker's two selection dividers in the app's blue. */
    public void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // The change applies to the picker passed in, not necessarily this one. Any failure, such
        // as a missing field or refused access, leaves that picker as it was.
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(numberPicker, new ColorDrawable(Color.rgb(51, 153, 255)));
            numberPicker.invalidate();
        } catch (Exception ignored) {
            // the platform may not have the field; the default divider stays
        }
    }
}
