/*
 * Shows the password-change screen: the base title activity hosts the controller from
 * createController, uses title mode 0, and ignores right-nav taps.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

public class ModifyPasswordActivity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        return new ModifyPasswordFragment(this);
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }
}
