package com.iflytek.commonactivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.iflytek.common.util.CollectionUtils;

import java.util.List;

/**
 * The pages are the given list itself. getItem assumes position is inside it.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> mFragments) {
        super(fm);
        this.fragments = mFragments;
    }

    /**
     * The page that a FragmentPagerAdapter on this pager put at position and the fragment manager
     * restored after a recreation (found by the adapter's tag), or null.
     */
    public static Fragment findRestored(FragmentManager fm, ViewGroup pager, int position) {
        return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        return CollectionUtils.isEmpty(fragments) ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    /**
     * Without the super call, pages scrolled out of range are never detached from the
     * FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不移除已创建的 Fragment
    }
}
