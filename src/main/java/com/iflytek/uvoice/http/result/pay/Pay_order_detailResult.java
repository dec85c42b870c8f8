/*
 * Carries the single PayOrder returned by an order-detail request.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.http.BaseResult;

public class Pay_order_detailResult extends BaseResult {
    public PayOrder payOrder;
}
