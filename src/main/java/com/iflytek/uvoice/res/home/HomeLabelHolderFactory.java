/*
 * Builds HomeLabelHolder rows by inflating the layout id given at construction, using the parent's
 * context.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.HolderFactory;
import com.iflytek.uvoice.common.ItemHolder;

public class HomeLabelHolderFactory implements HolderFactory {

    private final int layoutId;

    public HomeLabelHolderFactory(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public ItemHolder<Label> createHolder(ViewGroup vp) {
        // Passing false means the parent only supplies layout params. Attaching the view is left
        // to the caller.
        return new HomeLabelHolder(LayoutInflater.from(vp.getContext()).inflate(layoutId, vp, false));
    }
}
