/*
 * Polls a recharge order's details as a PayRetryTask, with one RechargeOrderDetailRequest for
 * orderId per attempt; orderId must be set before start. A result counts as paid only when the
 * request succeeded and the recharge order reports paySuccess. In that case the inherited
 * listener's onFailed receives the result before true is returned.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.pay.RechargeOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

public class RechargeOrderQuery extends PayRetryTask
{

    public String orderId;
    
    @Override
    public AuthorizedRequest buildRequest()
    {
        return new RechargeOrderDetailRequest(this, orderId);
    }

    @Override
    public boolean checkResult(BaseResult result)
    {
        Recharge_order_detailResult result2 = (Recharge_order_detailResult) result;
        boolean paid = result2 != null
                && result2.requestSuccess() && result2.rechargeOrder != null && result2.rechargeOrder.paySuccess();
        if (paid && listener != null)
        {
            listener.onFailed(result, this);
        }
        return paid;
    }
}
