/*
 * Builds the two pages of the audio sample pager. Each page is an inflated layout holding a list
 * whose adapter binds Works items from one list of the shared model. Page 0 shows robotAudioSimple
 * and page 1 shows manAudioSimple. Each page view is its own key: it is added to the container on
 * creation and removed on destruction.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

class AudioSimplePagerAdapter extends PagerAdapter {

    private final HomeFragmentAudioSimpleModel model;
    private final View.OnClickListener clickListener;
    private final View.OnClickListener secondClickListener;

    AudioSimplePagerAdapter(HomeFragmentAudioSimpleModel model, View.OnClickListener clickListener, View.OnClickListener secondClickListener) {
        this.model = model;
        this.clickListener = clickListener;
        this.secondClickListener = secondClickListener;
    }

    @Override
    public int getCount() {
        // Fixed at two even when one list is empty, so both tabs always exist.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as the key
        // object.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_home_audio_simple_pager, container, false);
        LinearLayoutForListView listView = view.findViewById(R.id.recyclerview);
        ArrayList items = new ArrayList<>();

        if (position == 0) {
            // Page 0 is the only page that passes secondClickListener on. Each factory also
            // receives the page index.
            items.add(new TypeBinding<Works>(Works.class, new HomeWorksHolderFactory(clickListener, secondClickListener, position)));
            listView.setAdapter(new MultiTypeAdapter<>(model.robotAudioSimple, items));
        } else {
            // Page 1 passes null in place of the second listener.
            items.add(new TypeBinding<Works>(Works.class, new HomeWorksHolderFactory(clickListener, null, position)));
            listView.setAdapter(new MultiTypeAdapter<>(model.manAudioSimple, items));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
