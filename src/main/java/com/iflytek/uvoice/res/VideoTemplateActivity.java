package com.iflytek.uvoice.res;

import android.content.Intent;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.uvoice.peiyinsoftware.R;

/**
 * 视频模板列表 (the home tab's "more templates"): the template grid of VideoTabFragment under a title.
 */
public class VideoTemplateActivity extends BaseTitleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new VideoTabFragment();
    }

    @Override
    public String getTitleString() {
        return getString(R.string.vui_video_template_title);
    }
}
