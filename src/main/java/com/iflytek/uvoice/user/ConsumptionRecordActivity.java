package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * The order list: unfinished orders when the "show_unfinished_orders" extra is true, else the
 * consumption records.
 */
public class ConsumptionRecordActivity extends BaseTitleActivity {
    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    protected ActivityController createController() {
        return new PayOrderListFragment(this, getIntent().getBooleanExtra("show_unfinished_orders", false));
    }
}
