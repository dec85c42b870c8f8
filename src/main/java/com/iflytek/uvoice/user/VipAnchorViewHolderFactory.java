/*
 * Builds VipAnchorViewHolder instances for a recycler list. createViewHolder delegates to
 * newSpeakerViewHolder, so every holder receives the single click listener given to the
 * constructor.
 */
package com.iflytek.uvoice.user;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

public class VipAnchorViewHolderFactory implements HolderFactory2 {
    private View.OnClickListener clickListener;

    @Override
    public Object createViewHolder(ViewGroup parent) {
        return newSpeakerViewHolder(parent);
    }

    public VipAnchorViewHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CommonRecyclerViewHolder<Speaker> newSpeakerViewHolder(ViewGroup parent) {
        return new VipAnchorViewHolder(parent, clickListener);
    }

}
