/*
 * Hosts the recharge screen and makes its recharge-record shortcut require login. createController
 * passes the forconsumption extra, false by default, to RechargeFragment, and onCreate labels the
 * right title button. A logged-out tap opens LoginActivity, and onActivityResult opens the record
 * only when that login returns RESULT_OK, so the user reaches the record right after signing in.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.config.UserSession;
import com.uvoice.peiyinsoftware.R;

public class RechargeActivity extends BaseTitleActivity {
    @Override
    protected int getTitleMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText(R.string.recharge_record);
    }

    @Override
    protected ActivityController createController() {
        boolean fromCloner = getIntent().getBooleanExtra("forconsumption", false);
        return new RechargeFragment(this, fromCloner);
    }

    @Override
    protected void onRightNavClick() {
        UserSession user = UserSession.getInstance();
        if (user.isLoggedIn()) {
            openRechargeRecord();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // Request code 4 is the one onActivityResult waits for before opening the record.
            startActivityForResultWithAnim(intent, 4, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    private void openRechargeRecord() {
        Intent intent = new Intent(this, RechargeRecordActivity.class);
        startActivityDefaultAnim(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == RESULT_OK) {
            openRechargeRecord();
        }
    }
}
