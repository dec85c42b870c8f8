/*
 * Two pages in a ViewPager, virtual anchors then real anchors, with a pair of text tabs kept in
 * step: clicking a tab moves the pager, and each page change marks the matching tab selected.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.uvoice.res.adapter.ClazzFragmentStatePagerAdapter;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“主播”选项卡：虚拟主播和真人主播两页
 */
public class AnchorTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.speakers_anchor_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tab order must match the pages list below, since a tab's array index is used as the
        // pager position.
        tabs = new TextView[]{(TextView) view.findViewById(R.id.speakers_tab_virtual),
                (TextView) view.findViewById(R.id.speakers_tab_real)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            // viewPager is assigned later in this method; the handler reads it only on click, by
            // which time it is set.
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // Pages are handed to the adapter as classes, index 0 virtual and index 1 real.
        List<Class<? extends Fragment>> pages = new ArrayList<>();
        pages.add(VirtualAnchorTabFragment.class);
        pages.add(RealAnchorTabFragment.class);
        viewPager = (ViewPager) view.findViewById(R.id.speakers_pager);
        viewPager.setAdapter(new ClazzFragmentStatePagerAdapter(getChildFragmentManager(), getContext(), pages));
        viewPager.addOnPageChangeListener(this);
        // Marks the first tab selected by hand, because adding the listener does not report the
        // page already showing.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab ends up selected: the one whose index equals the page position.
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
