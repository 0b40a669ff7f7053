/*
 * Stacks an image, a title and a red badge text vertically and centered, all hidden until they are
 * set. The icon resource and the title color follow the checked flag, which VerticalTabLayout
 * drives through setChecked. setIcon and setChecked both refresh the image, so they can be called
 * in either order.
 */
package com.bravinor.store.lib.ui.verticaltablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab: an icon that changes with selection, above an optional title and badge. */
public class TabView extends LinearLayout implements ITabView {
    private final android.widget.ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private TabIcon icon;
    private boolean checked;

    public TabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new android.widget.ImageView(context);
        titleView = new TextView(context);
        badgeView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        badgeView.setTextColor(Color.RED);
        addView(iconView);
        addView(titleView);
        addView(badgeView);
        // Passing null hides each part, so a bare tab shows nothing until its parts are set.
        setIcon(null);
        setTitle(null);
        setBadge(null);
    }

    public TabView setIcon(TabIcon icon) {
        this.icon = icon;
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        if (icon != null) {
            // The cast holds because addView in the constructor gave the icon this LinearLayout's
            // default layout parameters.
            LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
            lp.setMargins(icon.getMargin(), icon.getMargin(), icon.getMargin(), icon.getMargin());
            iconView.setLayoutParams(lp);
        }
        refreshIcon();
        return this;
    }

    public TabIcon getIcon() {
        return icon;
    }

    public TabView setTitle(TabTitle title) {
        titleView.setVisibility(title == null ? GONE : VISIBLE);
        titleView.setText(title == null ? "" : title.getContent());
        return this;
    }

    public TabView setBadge(TabBadge badge) {
        boolean show = badge != null && badge.getBadgeNumber() != 0;
        badgeView.setVisibility(show ? VISIBLE : GONE);
        badgeView.setText(show ? String.valueOf(badge.getBadgeNumber()) : "");
        return this;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Also sets the view's selected state, so selector backgrounds can follow the check.
        setSelected(checked);
        titleView.setTextColor(checked ? Color.rgb(51, 153, 255) : Color.WHITE);
        refreshIcon();
    }

    public boolean isChecked() {
        return checked;
    }

    private void refreshIcon() {
        if (icon == null) return;
        int res = checked ? icon.getSelectedIcon() : icon.getNormalIcon();
        // A 0 resource leaves whatever image is already shown.
        if (res != 0) {
            iconView.setImageResource(res);
        }
    }
}
