/*
 * Declares startPayment(), taking an activity, order details and a PayListener whose callbacks
 * report that payment started, an error result, a need for verification, or completion.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.domain.http.BaseResult;

/**
 * 第三方支付帮助类的基类。
 */
public abstract class PayHelperBase {

    public interface PayListener {
        /** 支付已交给第三方，订单结果以服务器查询为准 */
        void onStarted();

        /** errType：-1 支付未完成，1 网络异常，2 网络超时，0 服务器返回错误(errInfo) */
        void onResult(int errType, BaseResult errInfo);

        void onVerifyRequired();

        void onCompleted();
    }

    public abstract void startPayment(Activity activity, String subject, String body, String orderNo,
            int orderType, String orderId, PayListener listener, boolean showLoading);
}
