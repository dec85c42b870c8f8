package com.iflytek.uvoice.user;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.uvoice.peiyinsoftware.R;

/**
 * One VIP speaker of the VIP center: avatar and name. A tap hands the row view to the click
 * listener with the speaker kept as a tag under the row's own id.
 */
public class VipAnchorViewHolder extends CommonRecyclerViewHolder<Speaker> {
    private final SimpleDraweeView avatar;
    private final TextView name;

    public VipAnchorViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.mine_vip_anchor_item);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.mine_vip_anchor_img);
        name = (TextView) itemView.findViewById(R.id.mine_vip_anchor_name);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    protected void bind(Speaker speaker) {
        itemView.setTag(itemView.getId(), speaker);
        name.setText(speaker.speaker_name);
        if (speaker.img_url != null) {
            avatar.setImageURI(speaker.img_url);
        } else {
            avatar.setImageURI((Uri) null);
        }
    }
}
