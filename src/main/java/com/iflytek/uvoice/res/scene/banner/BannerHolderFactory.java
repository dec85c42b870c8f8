/*
 * Creates a new CreateSceneBannerViewHolder on each call and hands every holder the one click
 * listener given at construction, so banner taps from all holders reach a single handler.
 */
package com.iflytek.uvoice.res.scene.banner;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

/**
 * banner 模块的 ViewHolder 工厂
 */
public class BannerHolderFactory implements HolderFactory2<CreateSceneBannerModel> {
    private final View.OnClickListener clickListener;

    public BannerHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<CreateSceneBannerModel> createViewHolder(ViewGroup parent) {
        return new CreateSceneBannerViewHolder(parent, clickListener);
    }
}
