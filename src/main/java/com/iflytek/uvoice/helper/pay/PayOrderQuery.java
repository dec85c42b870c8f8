/*
 * Polls a pay order's details as a PayRetryTask, with one PayOrderDetailRequest for orderId per
 * attempt; orderId must be set before start. A result counts as paid only when the request
 * succeeded and the order reports paySuccess. In that case the inherited listener's onFailed
 * receives the result before true is returned, and PayOrderFlow treats that call as payment
 * success.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.pay.PayOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

public class PayOrderQuery extends PayRetryTask
{
    public String orderId;

    @Override
    public AuthorizedRequest buildRequest()
    {
        return new PayOrderDetailRequest(this, orderId);
    }

    @Override
    public boolean checkResult(BaseResult result)
    {
        Pay_order_detailResult orderDetailResult = (Pay_order_detailResult) result;
        boolean paid = orderDetailResult != null
                && orderDetailResult.requestSuccess() && orderDetailResult.payOrder != null && orderDetailResult.payOrder.paySuccess();
        if (paid && listener != null)
        {
            listener.onFailed(result, this);
        }
        return paid;
    }
}
