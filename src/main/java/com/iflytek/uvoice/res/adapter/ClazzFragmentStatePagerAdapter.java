/*
 * Turns a list of fragment classes into pager pages. getItem builds a new fragment from the class
 * name with Fragment.instantiate, so each class needs a public no-argument constructor, and no
 * arguments are passed. A null list gives zero pages.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages made from fragment classes: each page's fragment is created from its class when the
 * pager first needs it.
 */
public class ClazzFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final List<Class<? extends Fragment>> fragmentClasses;

    public ClazzFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentClasses) {
        super(fm);
        this.context = context;
        this.fragmentClasses = fragmentClasses;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, fragmentClasses.get(position).getName());
    }

    @Override
    public int getCount() {
        return fragmentClasses == null ? 0 : fragmentClasses.size();
    }
}
