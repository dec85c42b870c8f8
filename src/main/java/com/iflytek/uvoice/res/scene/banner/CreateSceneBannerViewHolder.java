/*
 * Rebuilds a row of banner views on every bind from a CreateSceneBannerModel, inflating one item
 * per Banner with its image and title. Each item carries its Banner as a view tag under
 * R.id.banner_colres_tag and shares one click listener, which can read that tag to know which
 * banner was tapped.
 */
package com.iflytek.uvoice.res.scene.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.uvoice.peiyinsoftware.R;

/**
 * banner 模块：每个 banner 一张图和标题，点击时 banner 作为 R.id.banner_colres_tag 标签交给监听器
 */
public class CreateSceneBannerViewHolder extends CommonRecyclerViewHolder<CreateSceneBannerModel> {
    private final LinearLayout bannersLayout;
    private final View.OnClickListener clickListener;

    public CreateSceneBannerViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.speakers_scene_banner_layout);
        this.clickListener = clickListener;
        bannersLayout = (LinearLayout) itemView.findViewById(R.id.speakers_scene_banners);
    }

    @Override
    protected void bind(CreateSceneBannerModel model) {
        // Views are rebuilt from scratch on each bind, so a recycled holder never shows banners
        // from an earlier model.
        bannersLayout.removeAllViews();
        if (model.banners == null || model.banners.isEmpty()) {
            // Hides the whole module when there is nothing to show. The VISIBLE call below
            // restores it on a later bind that has data.
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (Banner banner : model.banners) {
            View view = inflater.inflate(R.layout.speakers_scene_banner_item, bannersLayout, false);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.speakers_banner_image);
            // An empty URL skips loading. Because the item was just inflated, it simply shows no
            // image rather than a stale one.
            if (StringUtils.isNotEmpty(banner.img_url)) {
                FrescoCacheUtil.loadImage(image, banner.img_url);
            }
            ((TextView) view.findViewById(R.id.speakers_banner_title)).setText(banner.banner_title);
            view.setTag(R.id.banner_colres_tag, banner);
            view.setOnClickListener(clickListener);
            bannersLayout.addView(view);
        }
    }
}
