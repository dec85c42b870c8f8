/*
 * Creates AudioSimpleHolder instances for the home list, handing every holder the same two click
 * listeners captured at construction. Through AudioSimplePagerAdapter, the second listener reaches
 * only page 0.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

class AudioSimpleHolderFactory implements HolderFactory2<HomeFragmentAudioSimpleModel> {

    private View.OnClickListener clickListener;
    private View.OnClickListener secondClickListener;

    AudioSimpleHolderFactory(View.OnClickListener clickListener, View.OnClickListener clickTwoListener) {
        this.clickListener = clickListener;
        this.secondClickListener = clickTwoListener;
    }

    @Override
    public CommonRecyclerViewHolder<HomeFragmentAudioSimpleModel> createHolder(ViewGroup parent) {
        return new AudioSimpleHolder(parent, clickListener, secondClickListener);
    }
}
