/*
 * Feeds a list of settings fragments to a pager and, as a TabAdapter, gives a vertical tab bar one
 * icon pair per page. The constructor picks its icon list from the fragment count: eleven
 * fragments get eleven icons, any other count gets a fixed nine. getItem and getCount read the
 * fragment list, while getIcon reads the icon list at the same position, so the two lists must
 * line up page for page. Titles, badges and backgrounds are left empty, and no pager state is
 * saved.
 */
package com.bravinor.store.main.pageradapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.verticaltablayout.adapter.TabAdapter;
import com.bravinor.store.lib.ui.verticaltablayout.util.DisplayUtil;
import com.bravinor.store.lib.ui.verticaltablayout.util.MenuBean;
import com.bravinor.store.lib.ui.verticaltablayout.widget.ITabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingPagerAdapter extends FragmentStatePagerAdapter implements TabAdapter {

    Context context;
    List<Fragment> fragmentList;
    List<MenuBean> menus;
    private FragmentManager mFragmentManager;

    public SettingPagerAdapter(Context context, @NonNull FragmentManager fm, int behavior, List<Fragment> fragmentList) {
        super(fm, behavior);
        this.context = context;
        this.fragmentList = fragmentList;
        this.mFragmentManager = fm;
        menus = new ArrayList<>();

        // The eleven-icon set is the nine-icon set plus ic_ui_tablayout_6 and ic_ui_tablayout_2;
        // for any other count the nine icons are used, so such a list must hold at most nine
        // fragments for getIcon to find an icon at every position.
        if (fragmentList.size() == 11) {
            Collections.addAll(menus,
                    new MenuBean(R.drawable.ic_ui_tablayout_3_press, R.drawable.ic_ui_tablayout_3_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_5_press, R.drawable.ic_ui_tablayout_5_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_7_press, R.drawable.ic_ui_tablayout_7_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_6_press, R.drawable.ic_ui_tablayout_6_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_1_press, R.drawable.ic_ui_tablayout_1_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_2_press, R.drawable.ic_ui_tablayout_2_normal),
                    new MenuBean(R.drawable.ic_set_rtk_selected, R.drawable.ic_set_rtk_unselected),
                    new MenuBean(R.drawable.ic_ui_tablayout_job_press, R.drawable.ic_ui_tablayout_job_normal),
                    new MenuBean(R.drawable.ic_account_checked, R.drawable.ic_account_default),
                    new MenuBean(R.drawable.pay_icon_blue, R.drawable.pay_icon_white),
                    new MenuBean(R.drawable.ic_ui_tablayout_4_press, R.drawable.ic_ui_tablayout_4_normal)
            );
        } else {
            Collections.addAll(menus,
                    new MenuBean(R.drawable.ic_ui_tablayout_3_press, R.drawable.ic_ui_tablayout_3_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_5_press, R.drawable.ic_ui_tablayout_5_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_7_press, R.drawable.ic_ui_tablayout_7_normal),
                    new MenuBean(R.drawable.ic_ui_tablayout_1_press, R.drawable.ic_ui_tablayout_1_normal),
                    new MenuBean(R.drawable.ic_set_rtk_selected, R.drawable.ic_set_rtk_unselected),
                    new MenuBean(R.drawable.ic_ui_tablayout_job_press, R.drawable.ic_ui_tablayout_job_normal),
                    new MenuBean(R.drawable.ic_account_checked, R.drawable.ic_account_default),
                    new MenuBean(R.drawable.pay_icon_blue, R.drawable.pay_icon_white),
                    new MenuBean(R.drawable.ic_ui_tablayout_4_press, R.drawable.ic_ui_tablayout_4_normal)
            );
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the caller's fragment object itself, so the same instance serves that position
        // every time the pager asks.
        return fragmentList.get(position);
    }

    /**
     * Not calling super skips FragmentStatePagerAdapter's removal and state saving, so each
     * fragment stays added to the FragmentManager after it scrolls away.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Pages are never destroyed
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public ITabView.TabTitle getTitle(int position) {
        return null;
    }

    @Override
    public int getBackground(int position) {
        return 0;
    }

    @Override
    public ITabView.TabIcon getIcon(int position) {
        // Throws IndexOutOfBoundsException when position is past the chosen icon list; MenuBean's
        // selected icon comes first and the normal icon second, and the 5 dp margin is converted
        // to pixels for this context's screen.
        MenuBean menu = menus.get(position);
        return new ITabView.TabIcon.Builder()
                .setIcon(menu.mSelectIcon, menu.mNormalIcon)
                .setIconMargin(DisplayUtil.dp2px(context, 5))
                .build();
    }

    @Override
    public ITabView.TabBadge getBadge(int position) {
        return null;
    }

    /**
     * Returning null puts no adapter state into the pager's saved instance state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}
