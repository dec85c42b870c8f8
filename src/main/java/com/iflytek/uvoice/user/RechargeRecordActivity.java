/*
 * Hosts the recharge record list: createController builds a RechargeRecordFragment from this
 * activity and the application instance, and the right title button does nothing.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.UVoiceApplication;

public class RechargeRecordActivity extends BaseTitleActivity {
    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {

    }

    @Override
    protected ActivityController createController() {
        return new RechargeRecordFragment(this, UVoiceApplication.getInstance(), this);
    }
}
