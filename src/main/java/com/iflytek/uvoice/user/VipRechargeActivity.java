/*
 * Shows the payment page for a VIP plan picked in VipCenterActivity: it reads the plan and pay
 * order from the launching intent and hands them to a VipRechargePage controller; the right title
 * button opens feedback.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.uvoice.peiyinsoftware.R;

public class VipRechargeActivity extends BaseTitleActivity {
    private VipPrice price;
    private Pay_order_genResult payOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are filled before any base-class
        // step that needs them, such as createController.
        readIntentExtras();
        super.onCreate(savedInstanceState);

        rightNavLabel.setText(R.string.vip_feedback);

        IDataTracker.reportEvent("", null);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            price = (VipPrice) intent.getSerializableExtra("VIPPRICE");
            payOrder = (Pay_order_genResult) getIntent().getSerializableExtra("payorder");
        }
    }

    @Override
    protected ActivityController createController() {
        // Without an order, or with an order lacking its inner payOrder, no controller is created.
        if (payOrder == null || payOrder.payOrder == null) {
            return null;
        }
        return new VipRechargePage(this, price, payOrder);
    }

    @Override
    protected int getTitleMode() {
        return 2;
    }

    @Override
    protected void onRightNavClick() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
