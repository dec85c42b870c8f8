/*
 * Binds one topic card, a Banner, into the horizontal category list: icon image, title,
 * description and an optional first label drawn on a rounded colored background. bindAt records
 * the banner and its position as tags on the card for the shared click listener, and bind fills in
 * the content.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;

class CategoryItemHolder extends CommonRecyclerViewHolder<Banner> {

    private final SimpleDraweeView iconView;

    private final TextView nameText;
    private final TextView descText;

    private TextView labelText;

    private RoundedBackgroundHelper labelHelper;

    CategoryItemHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, com.uvoice.peiyinsoftware.R.layout.fragment_home_category_item);
        iconView = itemView.findViewById(R.id.icon);
        nameText = itemView.findViewById(com.uvoice.peiyinsoftware.R.id.name);
        descText = itemView.findViewById(com.uvoice.peiyinsoftware.R.id.desc);

        itemView.setOnClickListener(clickListener);

        labelText = itemView.findViewById(com.uvoice.peiyinsoftware.R.id.label_tv);
        labelHelper = new RoundedBackgroundHelper(itemView.getContext());
    }

    @Override
    public void bind(Banner banner) {
        bindBanner(banner);
    }

    @Override
    protected void bindAt(Banner banner, int position) {
        bindBannerAt(banner, position);
    }

    protected void bindBannerAt(Banner banner, int position) {
        itemView.setTag(itemView.getId(), banner);
        itemView.setTag(com.uvoice.peiyinsoftware.R.id.adapter_item_position, position);
        super.bindAt(banner, position);
    }

    public void bindBanner(Banner banner) {
        if (StringUtils.b(banner.img_url)) {
            FrescoCacheUtil.a((DraweeView) iconView, banner.img_url);
        } else {
            FrescoCacheUtil.a((DraweeView) iconView, "res:///2131231392");
        }

        nameText.setText(banner.banner_title);
        descText.setText(banner.banner_text);
        Label lable = banner.getFirstLable();
        // Both branches set visibility because a reused card may still show an earlier banner's
        // label.
        if (lable != null) {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(lable.text);
            labelText.setBackground(labelHelper.createBackground(lable.rgb));
        } else
            labelText.setVisibility(View.GONE);
    }
}
