/*
 * Reply carrying the PayOrder returned when a coin payment is confirmed.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.http.BaseResult;

public class Pay_order_coins_confirmResult extends BaseResult {
    public PayOrder payOrder;
}
