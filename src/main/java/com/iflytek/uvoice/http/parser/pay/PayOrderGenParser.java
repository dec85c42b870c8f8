/*
 * Builds a Pay_order_genResult from response text via the inherited reflection-based parser.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.io.IOException;

public class PayOrderGenParser extends BaseResultParser {

    @Override
    public BaseResult parse(String content) throws IOException {
        try {
            return parser(content, Pay_order_genResult.class);
        } catch (IllegalAccessException e) {
            return new Pay_order_genResult();
        } catch (InstantiationException e) {
            return new Pay_order_genResult();
        }
    }
}
