/*
 * Hosts UserUnregisterFragment for the account-cancellation screen and takes its title from the
 * account_unregister string resource.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.uvoice.peiyinsoftware.R;

/**
 * 注销账号
 */
public class UserUnregisterActivity extends BaseTitleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new UserUnregisterFragment();
    }

    @Override
    public String getTitleString() {
        return getString(R.string.account_unregister);
    }
}
