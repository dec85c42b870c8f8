/*
 * Declares pay(), which takes an activity, order details and a PayResultListener; the listener
 * reports success, processing, an error typed as documented, or cancellation.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.domain.http.BaseResult;

/**
 * 其他支付方式（支付宝）的基类。
 */
public abstract class OtherPayBase {

    public interface PayResultListener {
        void onPaySuccess();

        void onPayProcessing();

        /** errorType：-1 支付未完成，1 网络异常，2 网络超时，0 服务器返回错误(result) */
        void onPayError(int errorType, BaseResult result);

        void onPayCancel();
    }

    public abstract void pay(Activity activity, String subject, String body, String orderNo,
            int orderType, String orderId, PayResultListener listener, boolean autoPoll);
}
