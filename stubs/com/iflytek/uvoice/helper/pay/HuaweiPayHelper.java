/*
 * Stand-in for the Huawei in-app payment service (the billing service can't be had here).
 * It answers unpaid: onError(...). Only a test's own call of setPaidForTest(true) makes it
 * answer onSuccess(), after which the app asks its server, which still decides.
 */
package com.iflytek.uvoice.helper.pay;

public class HuaweiPayHelper {
    private static boolean paidForTest;

    public interface HuaweiPayCallback {
        void onSuccess();

        void onError(String errorMsg);
    }

    /** Tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void startHuaweiPay(String orderNo, String productName, String productDesc, String amount,
            String callbackUrl, HuaweiPayCallback callback) {
        if (callback == null) {
            return;
        }
        if (paidForTest) {
            callback.onSuccess();
        } else {
            callback.onError("not paid: order " + orderNo);
        }
    }
}
