/*
 * Creates a CategoryItemHolder for each category card, giving every card the same click listener
 * passed in at construction.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

class CategoryItemHolderFactory implements HolderFactory2<Banner> {

    private View.OnClickListener clickListener;

    CategoryItemHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<Banner> createHolder(ViewGroup parent) {
        return new CategoryItemHolder(parent, clickListener);
    }
}
