/*
 * Pager adapter over a list of views in which each page is the view itself, with page titles taken
 * by position from a parallel list of strings.
 */
package com.iflytek.commonactivity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.common.util.CollectionUtils;

import java.util.List;

public class TabViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private List<String> titles;

    public TabViewPagerAdapter(List<View> mViews, List<String> mNames) {
        this.views = mViews;
        this.titles = mNames;
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(views);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position beyond the list returns null and adds nothing. Otherwise the view is added
        // and also serves as the page key, matched by identity in isViewFromObject.
        if (views != null && position < views.size()) {
            container.addView(views.get(position));
            return views.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CollectionUtils.get(titles, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
