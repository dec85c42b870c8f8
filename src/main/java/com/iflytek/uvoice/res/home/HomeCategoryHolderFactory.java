/*
 * Creates the category row holder for a list, wiring in one click listener, and remembers the last
 * holder it made so that holder's title view can be fetched later.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

class HomeCategoryHolderFactory implements HolderFactory2 {

    private CategoryHolder holder;

    private View.OnClickListener clickListener;


    HomeCategoryHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<HomeFragmentCategoryModel> createHolder(ViewGroup parent) {
        // Each call replaces the remembered holder, so getView only reflects the newest one.
        holder = new CategoryHolder(parent, clickListener);
        return holder;
    }

    public View getView() {
        if (holder != null) {
            return holder.getTitleView();
        }
        // Until createHolder has run once there is no holder, so callers get null.
        return null;
    }
}
