/*
 * Shows a short message as a rounded box added to the activity's content frame, centered 60dp
 * below its top. The setters only store values. show() builds a new view on each call, picks the
 * color from type, runs the chosen entry animation and, if hide is set, posts the box's removal on
 * the main looper after duration milliseconds. With hide off the box stays until the caller
 * removes getViewGroup from getViewRoot.
 */
package com.bravinor.store.lib.ui.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A toast drawn inside the activity's own content view (so it shows over a full-screen map and
 * can be removed by the activity). Built with chained setters, then shown with show().
 */
public class XToast {
    private final Context context;
    private String text;
    /** 0 no animation, 1 fade, 2 slide down from the top. */
    private int animation;
    /** 1 normal (dark), 2 success (green), 3 error (red). */
    private int type = 1;
    private boolean hide = true;
    private int duration = 2000;
    private ViewGroup viewRoot;
    private LinearLayout viewGroup;

    private XToast(Context context) {
        this.context = context;
    }

    public static XToast create(Context context) {
        return new XToast(context);
    }

    public XToast setText(String text) {
        this.text = text;
        return this;
    }

    public XToast setAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    public XToast setType(int type) {
        this.type = type;
        return this;
    }

    /** Whether the toast removes itself after the duration. */
    public XToast setHide(boolean hide) {
        this.hide = hide;
        return this;
    }

    public XToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ViewGroup getViewRoot() {
        return viewRoot;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public XToast show() {
        // Without an Activity there is no content frame to add to, so nothing is shown and the
        // getters return whatever an earlier show() left, or null if there was none.
        if (!(context instanceof Activity)) {
            return this;
        }
        viewRoot = ((Activity) context).findViewById(android.R.id.content);
        if (viewRoot == null) {
            return this;
        }
        // Sizes are dp scaled by density: at density 2 the corner radius is 16px, the padding 24px
        // across and 12px up and down, and the top margin 120px.
        float d = context.getResources().getDisplayMetrics().density;
        viewGroup = new LinearLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * d);
        // Any type other than 2 or 3, including the default 1, falls to the dark background with
        // alpha 220.
        bg.setColor(type == 2 ? Color.rgb(46, 160, 67) : type == 3 ? Color.rgb(210, 50, 50) : Color.argb(220, 40, 40, 40));
        viewGroup.setBackground(bg);
        int pad = (int) (12 * d);
        viewGroup.setPadding(pad, pad / 2, pad, pad / 2);
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        viewGroup.addView(tv);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (int) (60 * d);
        viewRoot.addView(viewGroup, lp);
        if (animation == 1) {
            AlphaAnimation a = new AlphaAnimation(0f, 1f);
            a.setDuration(300);
            viewGroup.startAnimation(a);
        } else if (animation == 2) {
            // Starts the box topMargin pixels higher, at the top edge of the content frame, and
            // slides it down into place over 300ms.
            TranslateAnimation a = new TranslateAnimation(0, 0, -lp.topMargin, 0);
            a.setDuration(300);
            viewGroup.startAnimation(a);
        }
        if (hide) {
            // Copied into locals so the delayed removal targets this toast's views even if a later
            // show() reassigns the fields.
            final View v = viewGroup;
            final ViewGroup root = viewRoot;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.removeView(v);
                }
            }, duration);
        }
        return this;
    }
}
