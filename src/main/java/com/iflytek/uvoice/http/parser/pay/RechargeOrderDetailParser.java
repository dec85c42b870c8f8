/*
 * Converts the response string into a Recharge_order_detailResult using the reflective parser
 * inherited from BaseResultParser.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

import java.io.IOException;

public class RechargeOrderDetailParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Recharge_order_detailResult.class);
        } catch (IllegalAccessException e) {
            return new Recharge_order_detailResult();
        } catch (InstantiationException e) {
            return new Recharge_order_detailResult();
        }
    }
}
