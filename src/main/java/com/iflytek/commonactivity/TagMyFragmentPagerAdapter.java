/*
 * Fragment pager adapter whose tab titles are the tag names, so the tags must line up with the
 * fragments by position; the page count comes from the fragment list.
 */
package com.iflytek.commonactivity;

import android.support.v4.app.FragmentManager;

import com.iflytek.domain.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagMyFragmentPagerAdapter extends MyFragmentPagerAdapter {
    private final List<Tag> tags;

    public TagMyFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, String type, List<Tag> mTags) {
        super(fm, fragments);
        tags = mTags;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).getTagName();
    }

}
