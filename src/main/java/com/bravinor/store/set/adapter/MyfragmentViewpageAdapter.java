/*
 * Feeds a pager from a fixed list of fragments: page n is list element n, and the page count is
 * the list size.
 */
package com.bravinor.store.set.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 描述：ViewPager 的页面适配器，每页一个 Fragment
 */
public class MyfragmentViewpageAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public MyfragmentViewpageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
