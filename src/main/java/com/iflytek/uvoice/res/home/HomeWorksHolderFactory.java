/*
 * Creates AudioSimpleViewHolder rows for Works items, passing in the item listener, the more
 * listener and the layout id fixed at construction.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.HolderFactory;
import com.iflytek.uvoice.common.ItemHolder;

class HomeWorksHolderFactory implements HolderFactory {
    private final int layoutId;
    /**
     * These fields are not final, but only the constructor sets them, so every holder gets the
     * same pair.
     */
    private View.OnClickListener itemListener, moreListener;

    HomeWorksHolderFactory(View.OnClickListener itemListener, View.OnClickListener moreListener, int layoutId) {
        this.itemListener = itemListener;
        this.moreListener = moreListener;
        this.layoutId = layoutId;
    }

    @Override
    public ItemHolder<Works> createHolder(ViewGroup parent) {
        return new AudioSimpleViewHolder(parent, itemListener, moreListener, layoutId);
    }
}
