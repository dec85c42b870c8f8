/*
 * Stand-in for the second Alipay hand-off (the billing service can't be had here).
 * It fetches the order's alipay_no from the app server as the app does, then answers unpaid:
 * onPayError(-1, null). Only a test's own call of setPaidForTest(true) makes it answer
 * onPaySuccess(), after which the app confirms the order with its server.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.pay.AppAlipayNoRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

public class OtherPayHelper extends OtherPayBase {
    private static boolean paidForTest;

    /** Tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    public void pay(Activity activity, String subject, String body, String orderNo, int orderType,
            String orderId, final PayResultListener listener, boolean autoPoll) {
        new AppAlipayNoRequest(new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult result, int code) {
                if (listener == null) {
                    return;
                }
                if (code != 0) {
                    listener.onPayError(code == 2 ? 2 : 1, null);
                } else if (!(result instanceof App_alipay_noResult) || !((BaseResult) result).requestSuccess()) {
                    listener.onPayError(0, result instanceof BaseResult ? (BaseResult) result : null);
                } else if (paidForTest) {
                    listener.onPaySuccess();
                } else {
                    listener.onPayError(-1, null);
                }
            }
        }, orderNo, subject, body, orderType, orderId).start(activity);
    }
}
