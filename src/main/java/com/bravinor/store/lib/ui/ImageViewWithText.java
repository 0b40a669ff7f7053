/*
 * Builds a horizontal row of an ImageView followed by a TextView, both wrapping their content and
 * centred vertically. Callers then set the text, its size and the icon through the setters.
 */
package com.bravinor.store.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An icon followed by a text, side by side. */
public class ImageViewWithText extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;

    public ImageViewWithText(Context context) {
        this(context, null);
    }

    public ImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        // The image is added first, so it sits to the left of the text.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTextViewText(String text) {
        textView.setText(text);
    }

    /**
     * TextView.setTextSize(float) takes the size in sp.
     */
    public void setTextViewSize(float size) {
        textView.setTextSize(size);
    }

    /**
     * Sets the icon as the image view's background, not its image content, so with WRAP_CONTENT
     * the background's size sizes the view.
     */
    public void setImageViewBack(int resId) {
        imageView.setBackgroundResource(resId);
    }

    /** Drops the icon, leaving only the text. */
    public void setImageViewBacknull() {
        // Clears both the background and any image drawable, because an icon may have been set
        // either way.
        imageView.setBackground(null);
        imageView.setImageDrawable(null);
    }
}
