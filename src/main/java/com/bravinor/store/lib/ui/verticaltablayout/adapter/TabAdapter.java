/*
 * Read once per page by VerticalTabLayout while it builds tabs; the number of tabs comes from the
 * pager adapter's getCount, and getBackground returns 0 for none.
 */
package com.bravinor.store.lib.ui.verticaltablayout.adapter;

import com.bravinor.store.lib.ui.verticaltablayout.widget.ITabView;

/** What a VerticalTabLayout shows for each tab; a null part is left out. */
public interface TabAdapter {
    int getCount();

    ITabView.TabBadge getBadge(int position);

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    int getBackground(int position);
}
