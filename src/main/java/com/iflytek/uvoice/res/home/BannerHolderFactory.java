/*
 * Creates BannerHolder instances for the home list, passing the same three click listeners to
 * each. The first handles banner taps, the second the man_audio_simple button and the third the
 * robot_audio_simple button.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

class BannerHolderFactory implements HolderFactory2<HomeFragmentBannerModel> {

    private final View.OnClickListener clickListener;
    private final View.OnClickListener secondClickListener;
    private final View.OnClickListener thirdClickListener;

    BannerHolderFactory(View.OnClickListener clickListener, View.OnClickListener secondClickListener, View.OnClickListener thirdClickListener) {
        this.clickListener = clickListener;
        this.secondClickListener = secondClickListener;
        this.thirdClickListener = thirdClickListener;
    }

    @Override
    public CommonRecyclerViewHolder<HomeFragmentBannerModel> createHolder(ViewGroup parent) {
        return new BannerHolder(parent, clickListener, secondClickListener, thirdClickListener);
    }
}
