/*
 * Creates HomeVideoItemHolder cards, giving each one the same click listener this factory
 * received.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.HolderFactory;
import com.iflytek.uvoice.common.ItemHolder;

class HomeVideoItemHolderFactory implements HolderFactory {

    private final View.OnClickListener listener;

    HomeVideoItemHolderFactory(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder<VideoTemplate> createHolder(ViewGroup vp) {
        // Inside the holder, the parent ViewGroup is used both for inflation and for display
        // metrics.
        return new HomeVideoItemHolder(vp, listener);
    }
}
