/*
 * Keeps one boolean state that sets the track colour and thumb position, with a default size of 48
 * × 26 dp. Taps reach the state only through the click listener installed in the constructor,
 * which toggles and then notifies. setChecked redraws only when the value actually changes.
 */
package com.bravinor.store.lib.ui.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch drawn as a rounded track with a thumb. A click toggles it and reports the new
 * state to the listener; setChecked only sets the state (e.g. from saved settings) and reports
 * nothing.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // This is the only path that notifies the listener; calling setOnClickListener from
        // outside replaces it, and taps then stop toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                // Runs after toggle, so checked already holds the new state.
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(SwitchButton.this, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        this.onCheckedChangeListener = l;
    }

    @Override
    public void setChecked(boolean checked) {
        // An equal value returns early, without redrawing.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 48 × 26 dp; resolveSize lets the parent's exact or at-most limit override this.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec),
                resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        // Disabled wins over checked: a disabled switch is light grey in either state.
        paint.setColor(!isEnabled() ? Color.LTGRAY : checked ? Color.rgb(51, 153, 255) : Color.GRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb radius is 0.8 of the half-height; at 96 × 52 px, r is 26, so the thumb centre
        // sits at x 70 when checked and 26 when not, with radius 20.8.
        canvas.drawCircle(checked ? w - r : r, r, r * 0.8f, paint);
    }
}
