/*
 * Turns a response body into a Recharge_order_genResult through the inherited parser call; if that
 * call throws a reflection error, a new empty result is returned instead, while IOException still
 * reaches the caller.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

import java.io.IOException;

public class RechargeOrderGenParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Recharge_order_genResult.class);
        } catch (IllegalAccessException e) {
            return new Recharge_order_genResult();
        } catch (InstantiationException e) {
            return new Recharge_order_genResult();
        }
    }
}
