/*
 * Keeps a vertical strip of TabView children in a scroll view and mirrors the selection of a
 * ViewPager. setupWithViewPager has to run once the pager already has its adapter: it registers a
 * page listener and builds one tab per page. Each tab takes its icon, title, badge and background
 * from a TabAdapter, or only the page title otherwise. Tabs are built only at setup, so later
 * adapter changes show up only when setup runs again. Taps and page changes both go through
 * setTabSelected, which holds the selected index.
 */
package com.bravinor.store.lib.ui.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.lib.ui.verticaltablayout.adapter.TabAdapter;
import com.bravinor.store.lib.ui.verticaltablayout.widget.ITabView;
import com.bravinor.store.lib.ui.verticaltablayout.widget.TabView;

/**
 * A vertical column of tabs bound to a ViewPager: tapping a tab shows its page, turning the page
 * selects its tab. When the pager's adapter is a TabAdapter its icons and titles are used.
 */
public class VerticalTabLayout extends ScrollView {
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    /**
     * -1 until a valid tab is selected; populate resets it while rebuilding.
     */
    private int selected = -1;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    public TabView getTabAt(int position) {
        // The cast holds because populate only ever adds TabView children.
        return (TabView) tabStrip.getChildAt(position);
    }

    public void setTabSelected(int position) {
        // Out-of-range positions, including any position while there are no tabs, are ignored and
        // leave the selection unchanged.
        if (position < 0 || position >= getTabCount()) return;
        for (int i = 0; i < getTabCount(); i++) {
            getTabAt(i).setChecked(i == position);
        }
        // Set before moving the pager, so the onPageSelected callback this fires sees position ==
        // selected and does not call back in.
        selected = position;
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selected) {
                    setTabSelected(position);
                }
            }
        });
        populate();
    }

    private void populate() {
        tabStrip.removeAllViews();
        selected = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter the strip stays empty and selected stays -1.
        if (adapter == null) return;
        TabAdapter tabAdapter = adapter instanceof TabAdapter ? (TabAdapter) adapter : null;
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext());
            if (tabAdapter != null) {
                tab.setIcon(tabAdapter.getIcon(i));
                tab.setTitle(tabAdapter.getTitle(i));
                tab.setBadge(tabAdapter.getBadge(i));
                // Zero means no background resource, so the tab keeps its default.
                if (tabAdapter.getBackground(i) != 0) {
                    tab.setBackgroundResource(tabAdapter.getBackground(i));
                }
            } else {
                CharSequence t = adapter.getPageTitle(i);
                // A null page title becomes an empty but still visible title.
                tab.setTitle(new ITabView.TabTitle.Builder().setContent(t == null ? "" : t.toString()).build());
            }
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Checks the tab of the pager's current page; with zero pages this does nothing.
        setTabSelected(viewPager.getCurrentItem());
    }
}
