/*
 * Creates HomeVideoHolder instances and hands each one the same pair of listeners: clickListener
 * for grid items and moreListener for the more button.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

class HomeVideoHolderFactory implements HolderFactory2 {

    private final View.OnClickListener clickListener;
    private final View.OnClickListener moreListener;

    HomeVideoHolderFactory(View.OnClickListener clickListener, View.OnClickListener moreListener) {
        this.clickListener = clickListener;
        this.moreListener = moreListener;
    }

    @Override
    public CommonRecyclerViewHolder<HomeFragmentVideoModel> createHolder(ViewGroup parent) {
        // Makes a new holder on every call; the factory keeps no reference to it.
        return new HomeVideoHolder(parent, clickListener, moreListener);
    }
}
