/*
 * Feeds a ViewPager with fragment pages and a vertical tab layout with matching icons and titles.
 * The page count comes from the icon list, and each position indexes the icon, title and fragment
 * lists in parallel. Between startUpdate and finishUpdate, instantiateItem and destroyItem queue
 * attach, add and detach operations on one shared transaction, which finishUpdate commits.
 * Fragments are tagged by container id and position, so a detached page is found and re-attached
 * instead of being added again. setPrimaryItem marks only the current page's fragment as
 * menu-visible and user-visible.
 */
package com.bravinor.store.edit.pageradapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.verticaltablayout.adapter.TabAdapter;
import com.bravinor.store.lib.ui.verticaltablayout.util.DisplayUtil;
import com.bravinor.store.lib.ui.verticaltablayout.util.MenuBean;
import com.bravinor.store.lib.ui.verticaltablayout.widget.ITabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetPagerAdapter extends PagerAdapter implements TabAdapter {

    Context context;

    /**
     * Collects all page changes of one update pass; instantiateItem or destroyItem creates it when
     * first needed, and finishUpdate commits and clears it.
     */
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    /**
     * The only fragment whose menu visibility and user-visible hint are true; every other page
     * fragment is set to false.
     */
    private Fragment mCurrentPrimaryItem = null;

    /**
     * Tab titles read by position; must have an entry for every position below getCount.
     */
    List<String> list;

    /**
     * Page fragments by position; used only the first time a position is shown, since later passes
     * find the fragment by its tag.
     */
    List<Fragment> fragmentList;

    List<MenuBean> menus;


    public SetPagerAdapter(Context context, List<String> list, FragmentManager mFragmentManager, List<Fragment> fragmentList) {
        this.context = context;
        this.fragmentList = fragmentList;
        this.mFragmentManager = mFragmentManager;
        this.list = list;

        menus = new ArrayList<>();
        // Two icon pairs (selected, normal), so the pager starts with two pages whatever the sizes
        // of the title and fragment lists.
        Collections.addAll(menus,
                new MenuBean(R.drawable.ic_ui_tablayout_0_press, R.drawable.ic_ui_tablayout_0_normal),
                new MenuBean(R.drawable.ic_ui_tablayout_6_press, R.drawable.ic_ui_tablayout_6_normal));


    }

    /**
     * Only the icon list shrinks: after removeIcon(0) the count drops to one, and page 0 shows the
     * former second icon with title list.get(0) and fragment fragmentList.get(0).
     */
    public void removeIcon(int i){
       menus.remove(i);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public ITabView.TabIcon getIcon(int position) {
        MenuBean bean = menus.get(position);
        // The 5 dp icon margin is converted to pixels for the current display density.
        return new ITabView.TabIcon.Builder()
                .setIcon(bean.mSelectIcon, bean.mNormalIcon)
                .setIconMargin(DisplayUtil.dp2px(context, 5f))
                .build();
    }

    @Override
    public ITabView.TabTitle getTitle(int position) {
        return new ITabView.TabTitle.Builder()
                .setContent(list.get(position))
                .build();
    }

    @Override
    public ITabView.TabBadge getBadge(int position) {
       return null;
    }

    @Override
    public int getBackground(int position) {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are fragments, so a view belongs to a page when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is both the parent passed to add and part of each fragment's tag, so a
        // container without an id cannot be used.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        // A fragment detached by destroyItem keeps its tag, for example android:switcher:7:1 for
        // container id 7 and position 1, so it is re-attached with its state instead of being
        // added again.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // New or re-attached pages start hidden from the options menu and not user-visible until
        // setPrimaryItem selects them.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
        * Called to commit any pending transaction of the fragment manager.
        * @param container The containing View which is displaying this adapter's
        * page views.
        */

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw if the host's state has already been saved,
            // at the cost that this change may be lost on restore; clearing the field makes the
            // next pass start a new transaction.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
        }
    }



    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved and restoreState ignores its input; pages are recovered through
        // their fragment tags instead.
        return null;
    }


    /**
     * Called to inform the adapter of which item is currently considered to
     * be the primary one.
     *
     * @param container The containing View which is displaying this adapter's page views.
     * @param position  The position of the primary page.
     * @param object    The fragment returned by instantiateItem for that position.
     */

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            // The previous primary fragment is switched off before the new one is switched on; a
            // null object clears the primary without enabling any fragment.
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching rather than removing keeps the fragment and its tag in the FragmentManager, so
        // instantiateItem can re-attach it.
        mCurTransaction.detach((Fragment) object);
    }

    /**
     * Return a unique identifier for the item at the given position.
     */
    public long getItemId(int position) {
        // Yes this is just the position.
        return position;
    }

    /** create unique flag for Fragment instance. */

    private static String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Get the fragment corresponding to the specified position.
     */

    private Fragment getItem(int position) {
      // A position past the end of fragmentList throws IndexOutOfBoundsException, so the icon list
      // must not be longer than the fragment list.
      return  fragmentList.get(position);
    }

}
