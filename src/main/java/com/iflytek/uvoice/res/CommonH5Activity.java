package com.iflytek.uvoice.res;

import android.content.Intent;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * In-app web page: shows "link_url" under the title "title" (WebPageView). "right_action" with a
 * non-empty "righttv_text" shows a text button on the right of the title bar; right_action 3 opens
 * the feedback page (leave a message).
 */
public class CommonH5Activity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("link_url");
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return new WebPageView(this, intent.getStringExtra("title"), url);
    }

    @Override
    protected int getTitleMode() {
        if (getIntent().getIntExtra("right_action", 0) > 0
                && StringUtils.isNotEmpty(getIntent().getStringExtra("righttv_text"))) {
            rightNavLabel.setText(getIntent().getStringExtra("righttv_text"));
            return 2;
        }
        return 0;
    }

    @Override
    protected void onRightNavClick() {
        if (getIntent().getIntExtra("right_action", 0) == 3) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.iflytek.uvoice.user.settings.FeedbackActivity");
            startActivityDefaultAnim(intent);
        }
    }
}
