/*
 * Shows the recommendation rewards by returning a RechargeRewardPage as its controller, with title
 * mode 0 and a right title button that does nothing.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 查看推荐奖励
 */
public class RecommendRewardActivity extends BaseTitleActivity {
    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    protected ActivityController createController() {
        return new RechargeRewardPage(this);
    }
}
