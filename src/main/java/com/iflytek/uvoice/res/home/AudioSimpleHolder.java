/*
 * Shows the home screen's audio sample block: a two-page ViewPager of sample works with a
 * RadioGroup acting as its tab bar. The two listeners keep them in step. A page change checks the
 * matching button from tabIds, and a checked button moves the pager. bind rebuilds the pager
 * adapter from the model each time while keeping the page the user was on.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.uvoice.peiyinsoftware.R;

class AudioSimpleHolder extends CommonRecyclerViewHolder<HomeFragmentAudioSimpleModel> {

    private final ViewPager viewPager;
    private final RadioGroup radioGroup;

    private final View.OnClickListener clickListener;
    private final View.OnClickListener secondClickListener;

    /**
     * onPageSelected indexes tabIds directly. This holds because the pager adapter always reports
     * exactly two pages.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            radioGroup.check(tabIds[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private final RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Any id other than robot_simple selects page 1.
            if (id == R.id.robot_simple) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    };

    /**
     * The array index is the page number: page 0 lists the synthetic samples (robot_simple) and
     * page 1 the real-voice ones (man_simple), as AudioSimplePagerAdapter fills them.
     */
    private final int[] tabIds = new int[]{
            R.id.robot_simple,
            R.id.man_simple
    };

    AudioSimpleHolder(ViewGroup parent, View.OnClickListener clickListener, View.OnClickListener secondClickListener) {
        super(parent, R.layout.fragment_home_audio_simple);
        this.clickListener = clickListener;
        this.secondClickListener = secondClickListener;

        View layout = itemView.findViewById(R.id.audio_simple_layout);
        radioGroup = layout.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkChangeListener);

        viewPager = layout.findViewById(R.id.viewpager);

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void bind(HomeFragmentAudioSimpleModel model) {
        // With both lists empty, the pager is hidden and keeps its old adapter, while the radio
        // group is left as it was.
        if (CollectionUtils.a(model.manAudioSimple)
                && CollectionUtils.a(model.robotAudioSimple)) {
            viewPager.setVisibility(View.GONE);
            return;
        }
        // Read before setAdapter so the current tab survives a rebind. For example, a user on page
        // 1 stays on page 1 after the data refreshes, and the page is restored without a scroll
        // animation.
        int tab = viewPager.getCurrentItem();

        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new AudioSimplePagerAdapter(model, clickListener, secondClickListener));
        viewPager.setCurrentItem(tab, false);
    }
}
