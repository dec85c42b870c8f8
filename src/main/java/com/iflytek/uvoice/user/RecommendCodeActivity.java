/*
 * Hosts the recommend-code screen by returning a RecommendCodeView as its controller; the title
 * mode is 0 and the right title button does nothing.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

public class RecommendCodeActivity extends BaseTitleActivity {
    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {

    }

    @Override
    protected ActivityController createController() {
        return new RecommendCodeView(this);
    }
}
