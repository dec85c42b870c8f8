/*
 * Stand-in for the Alipay payment SDK hand-off (the billing service can't be had here).
 * It fetches the order's alipay_no from the app server as the app does, then answers as a
 * payment sheet closed without paying: onResult(-1, null). Only a test's own call of
 * setPaidForTest(true) makes it answer onStarted(), after which the app asks its server,
 * which still decides whether the order is paid.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.pay.AppAlipayNoRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

public class AlipayPaymentHelper extends PayHelperBase {
    private static boolean paidForTest;

    /** Tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    public void startPayment(Activity activity, String subject, String body, String orderNo, int orderType,
            String orderId, final PayListener listener, boolean showLoading) {
        new AppAlipayNoRequest(new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult result, int code) {
                if (listener == null) {
                    return;
                }
                if (code != 0) {
                    listener.onResult(code == 2 ? 2 : 1, null);
                } else if (!(result instanceof App_alipay_noResult) || !((BaseResult) result).requestSuccess()) {
                    listener.onResult(0, result instanceof BaseResult ? (BaseResult) result : null);
                } else if (paidForTest) {
                    listener.onStarted();
                    listener.onCompleted();
                } else {
                    listener.onResult(-1, null);
                }
            }
        }, orderNo, subject, body, orderType, orderId).start(activity);
    }
}
