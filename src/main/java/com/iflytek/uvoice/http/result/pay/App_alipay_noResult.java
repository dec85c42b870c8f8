/*
 * Reply carrying the alipay_no string returned for a payment.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.http.BaseResult;

public class App_alipay_noResult extends BaseResult {
    public String alipay_no;
}
